/*
 * Head-injects into class_357.method_48579 while VanillaMenuStyle restyles widgets, so sliders are
 * drawn by GlassSlider.drawGlass and the vanilla body is cancelled; GlassSlider instances keep
 * their own rendering.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_357;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Environment(EnvType.CLIENT)
@Mixin(class_357.class)
public abstract class AbstractSliderButtonMenuMixin {

    /**
     * Shadowed so the injector can read this slider's field_22753 and hand it to drawGlass.
     */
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

        GlassSlider.drawGlass(gfx, self, this.field_22753);
        // Cancelling keeps vanilla from drawing over the glass slider.
        ci.cancel();
    }
}
