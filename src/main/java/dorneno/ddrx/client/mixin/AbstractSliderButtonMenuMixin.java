package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Environment(EnvType.CLIENT)
@Mixin(class_357.class)
public abstract class AbstractSliderButtonMenuMixin {

    @Shadow protected double field_22753;

    @Inject(method = "method_48579", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassMenuSlider(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        if (!VanillaMenuStyle.shouldRestyleWidgets()) {
            return;
        }
        class_357 self = (class_357) (Object) this;
        // GlassSlider is left to its own rendering.
        if (self instanceof GlassSlider) {
            return;
        }

        int x1 = self.method_46426();
        int y1 = self.method_46427();
        int x2 = x1 + self.method_25368();
        int y2 = y1 + self.method_25364();
        int radius = Math.max(3, self.method_25364() / 2);

        MenuChromeRenderer.panel(
            gfx,
            x1,
            y1,
            x2,
            y2,
            radius,
            !self.field_22763 ? 0x1AFFFFFF : UiChrome.widgetFill(self.method_25367()),
            0x30D2DEEA,
            1
        );

        if (LiquidGlassUiPass.isRegister()) {
            ci.cancel();
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        class_2561 msg = DorneNoFonts.ui(self.method_25369());
        int textW = font.method_27525(msg);
        int valuePad = Math.max(28, textW + 6);
        int cy = (y1 + y2) / 2;
        int trackLeft = x1 + 4;
        int trackRight = x2 - valuePad;
        int trackW = Math.max(1, trackRight - trackLeft);

        GlassPanel.fillRounded(gfx, trackLeft, cy - 1, trackRight, cy + 1, 1, 0x40FFFFFF);
        int handleCX = trackLeft + (int) Math.round(trackW * this.field_22753);
        if (handleCX > trackLeft) {
            GlassPanel.fillRounded(gfx, trackLeft, cy - 1, handleCX, cy + 1, 1, 0xCC397AEE);
        }
        int hR = Math.max(3, Math.min(5, (self.method_25364() - 4) / 2));
        GlassPanel.fillCircle(gfx, handleCX - hR, cy - hR, handleCX + hR, cy + hR, 0xFFFFFFFF);

        gfx.method_51439(
            font,
            msg,
            x2 - textW - 6,
            y1 + Math.max(0, (self.method_25364() - font.field_2000) / 2),
            self.field_22763 ? 0xCCFFFFFF : 0x80C7CDD6,
            false
        );
        ci.cancel();
    }
}
