/*
 * Wraps each toast draw call inside the method_2002 render loop of class_374$class_375, so that
 * ClickableToast instances learn where they sit on screen before they draw. Other toasts pass
 * straight through unchanged.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_368;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.toast.ClickableToast;

/** Hands each clickable toast the screen position it is drawn at, for its button hit tests. */
@Mixin(targets = "net.minecraft.class_374$class_375")
@Environment(EnvType.CLIENT)
public abstract class ToastManagerClickMixin {
    @WrapOperation(method = "method_2002", at = @At(value = "INVOKE", target = "Lnet/minecraft/class_368;method_1986(Lnet/minecraft/class_332;Lnet/minecraft/class_327;J)V"))
    private void dorneno$toastOrigin(class_368 toast, class_332 gfx, class_327 font, long time, Operation<Void> original) {
        if (toast instanceof ClickableToast clickable) {
            // Takes the m20 and m21 entries of the matrix returned by method_51448 and truncates
            // them to whole pixels.
            clickable.dorneno$setScreenOrigin((int) gfx.method_51448().m20(), (int) gfx.method_51448().m21());
        }
        // The origin is set before the original call, so the toast already has this frame's
        // position while it draws.
        original.call(toast, gfx, font, time);
    }
}
