/*
 * Wraps the blur call made inside class_437's method_57734 so that a repeated blur within one
 * frame does not throw out of the screen render.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;

@Mixin(class_437.class)
@Environment(EnvType.CLIENT)
public abstract class ScreenBlurMixin {
    @WrapOperation(method = "method_57734", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_71278()V"))
    private void dorneno$safeMenuBlur(class_332 gfx, Operation<Void> original) {
        try {
            // On success, both the consumed slot and a backdrop blur request are recorded.
            original.call(gfx);
            ScreenBlurSlot.markConsumed();
            ScreenBlurSlot.markBackdropBlurRequested();
        } catch (IllegalStateException e) {
            // Only the exact "Can only blur once per frame" error is swallowed, and in that case
            // the slot is marked consumed but no backdrop blur is requested; any other
            // IllegalStateException is rethrown.
            if (!"Can only blur once per frame".equals(e.getMessage())) {
                throw e;
            }
            ScreenBlurSlot.markConsumed();
        }
    }
}
