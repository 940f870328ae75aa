/*
 * Lets ToastClickDispatcher see every mouse button event reaching class_312 method_1601 first.
 * When the dispatcher returns true the event is consumed and the original handler does not run.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11910;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.toast.ToastClickDispatcher;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerToastMixin {
    @Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
    private void dorneno$toastClick(long window, class_11910 button, int action, CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a class_312 at compile
        // time.
        if (ToastClickDispatcher.onMouseButton((class_312) (Object) this, button, action)) {
            ci.cancel();
        }
    }
}
