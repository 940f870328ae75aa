/*
 * Intercepts class_437's static texture draw method_57737 while the current screen is a class_465
 * whose custom style replaces the vanilla background. In that case the vanilla draw is always
 * cancelled, and it is either dropped or replaced by the styled container background.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Mixin(class_437.class)
@Environment(EnvType.CLIENT)
public abstract class ScreenCustomGuiMixin {
    @Inject(method = "method_57737", at = @At("HEAD"), cancellable = true)
    private static void dorneno$replaceMenuBackgroundTexture(
            class_332 gfx,
            class_2960 texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            CallbackInfo ci
    ) {
        // The static method gets no screen argument, so the screen is read from the client
        // instead.
        class_437 screen = class_310.method_1551().field_1755;
        if (!(screen instanceof class_465<?>)) {
            return;
        }
        var style = CustomGuiSupport.forScreen(screen);
        if (style == null || !style.replacesVanillaBackground()) {
            return;
        }

        // CustomGuiSupport decides from the rectangle alone whether a blit is suppressed; nothing
        // at all is drawn for those.
        if (CustomGuiSupport.shouldSuppressContainerBlit(x, y, width, height)) {
            ci.cancel();
            return;
        }
        // Otherwise the texture is replaced by a styled rectangle from (x, y) to (x + width, y +
        // height).
        ci.cancel();
        VanillaGuiRenderer.drawContainerBackground(
                gfx,
                style,
                x,
                y,
                x + width,
                y + height
        );
    }
}
