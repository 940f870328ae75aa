/*
 * Swaps the float returned by method_3196 for a zoom-adjusted value from ZoomFovController. It
 * also sets two flags on ZoomFovMixinBridge: one when this mixin is present, and one once the hook
 * has actually run.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4184;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.compat.zoom.ZoomFovMixinBridge;
import dorneno.ddrx.client.module.impl.ZoomFovController;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererZoomMixin {
    static {
        // Set when the mixin class initializes, which marks this injection as present.
        ZoomFovMixinBridge.mixinPresent = true;
    }

    @Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
    private void dorneno$applyZoomFov(class_4184 camera, float tickProgress, boolean changingFov,
                                      CallbackInfoReturnable<Float> cir) {
        // Calls with changingFov false keep the original value and never mark the hook active.
        if (!changingFov) return;
        ZoomFovMixinBridge.hookActive = true;
        float zoomed = ZoomFovController.renderFov(cir.getReturnValueF());
        // A negative result means no override. For example, -1 leaves the original value, while 30
        // replaces it.
        if (zoomed >= 0f) cir.setReturnValue(zoomed);
    }
}
