/*
 * Head-injects into class_4264.method_48579 while VanillaMenuStyle restyles widgets. Each button
 * other than class_8662 and class_344 is then drawn as a rounded MenuChromeRenderer panel plus a
 * centred label, and the vanilla body is cancelled. When LiquidGlassUiPass.isRegister is true,
 * only the panel is drawn.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_344;
import net.minecraft.class_4264;
import net.minecraft.class_8662;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaMenuStyle;

/**
 * Replaces the vanilla widget rendering of {@link class_4264} with glass chrome
 * when {@link VanillaMenuStyle} restyles widgets.
 *
 * <p>Skips {@link class_8662} and {@link class_344}.</p>
 */
@Environment(EnvType.CLIENT)
@Mixin(class_4264.class)
public abstract class AbstractButtonMenuMixin {

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassMenuButton(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!VanillaMenuStyle.shouldRestyleWidgets()) {
            return;
        }
        class_4264 self = (class_4264) (Object) this;
        if (self instanceof class_8662 || self instanceof class_344) {
            return;
        }
        int x1 = self.method_46426();
        int y1 = self.method_46427();
        int x2 = x1 + self.method_25368();
        int y2 = y1 + self.method_25364();
        // Half the height, at least 3: a 20-high button gets radius 10, a 4-high one gets 3.
        int radius = Math.max(3, self.method_25364() / 2);

        // Inactive buttons get a faint fill and border.
        int fill = !self.field_22763 ? 0x1AFFFFFF : UiChrome.widgetFill(self.method_25367());
        int border = !self.field_22763 ? 0x1FFFFFFF : 0x30D2DEEA;

        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, fill, border, 1);

        // In this pass the label is left out, but vanilla drawing is still cancelled.
        if (LiquidGlassUiPass.isRegister()) {
            ci.cancel();
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        class_2561 label = DorneNoFonts.ui(self.method_25369());
        int textColor = self.field_22763 ? 0xFFFFFFFF : 0x80C7CDD6;
        // Centres the label: width 200 and label width 50 give x1 + 75.
        int textX = x1 + (self.method_25368() - font.method_27525(label)) / 2;
        // With height 20 and field_2000 of 9, (20 - 9) / 2 = 5 by integer division, plus 1, gives
        // y1 + 6.
        int textY = y1 + (self.method_25364() - font.field_2000) / 2 + 1;
        gfx.method_51439(font, label, textX, textY, textColor, true);
        ci.cancel();
    }
}
