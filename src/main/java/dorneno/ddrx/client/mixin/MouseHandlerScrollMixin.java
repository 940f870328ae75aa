/*
 * Adds every vertical scroll delta reaching class_312 method_1598 to ScrollInput, then cancels the
 * original handling while ZoomFovController asks for hotbar scrolling to be blocked.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.input.ScrollInput;
import dorneno.ddrx.client.module.impl.ZoomFovController;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public abstract class MouseHandlerScrollMixin {
    @Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
    private void dorneno$accumulateScroll(long window, double horizontal, double vertical, CallbackInfo ci) {
        // The add comes before the cancel check, so scroll is still accumulated while the original
        // handling is suppressed. The horizontal delta is never recorded.
        ScrollInput.add(vertical);
        if (ZoomFovController.shouldBlockHotbarScroll()) {
            ci.cancel();
        }
    }
}
