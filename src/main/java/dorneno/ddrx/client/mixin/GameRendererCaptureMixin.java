/*
 * Hooks method_3192 of class_757 so that the motion-blur and HUD-blur compatibility layers act at
 * the same point in each call.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.hudblur.HudBlurCompats;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererCaptureMixin {
    /**
     * shift = AFTER places the hook immediately after method_71108 returns and before the rest of
     * method_3192 runs.
     */
    @Inject(
            method = "method_3192(Lnet/minecraft/class_9779;Z)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_758;method_71108()V", shift = At.Shift.AFTER)
    )
    private void dorneno$captureAfterWorld(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        // The motion-blur frame is applied before the HUD-blur capture, following the order
        // written here.
        MotionBlurCompats.get().applyFrame();
        HudBlurCompats.get().captureFrame();
    }
}
