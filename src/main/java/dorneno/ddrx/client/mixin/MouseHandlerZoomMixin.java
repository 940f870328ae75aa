/*
 * Scales the accumulated mouse movement by ZoomFovController.sensitivityMultiplier() at the start
 * of class_312 method_55793. It does this through MouseHandlerAccessor getters and setters, so the
 * original method then reads the scaled values.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.mixin.accessor.MouseHandlerAccessor;
import dorneno.ddrx.client.module.impl.ZoomFovController;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerZoomMixin {

    @Inject(method = "method_55793", at = @At("HEAD"))
    private void dorneno$scaleLookInputForZoom(CallbackInfo ci) {
        float multiplier = ZoomFovController.sensitivityMultiplier();
        // A multiplier of exactly 1.0 skips the accessor reads and writes altogether.
        if (multiplier == 1.0f) {
            return;
        }
        MouseHandlerAccessor mouse = (MouseHandlerAccessor) this;
        // For example, with a multiplier of 0.25, an accumulated dx of 8.0 becomes 2.0 before the
        // original method uses it.
        mouse.dorneno$setAccumulatedDX(mouse.dorneno$getAccumulatedDX() * multiplier);
        mouse.dorneno$setAccumulatedDY(mouse.dorneno$getAccumulatedDY() * multiplier);
    }
}
