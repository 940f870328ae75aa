/*
 * Mirrors class_338 chat events into CustomChatHistory. Added messages with their signatures,
 * clears and scroll resets always reach it. Scrolling reaches it, and vanilla chat drawing is
 * skipped, only when the custom_chat module exists, is enabled and is available. Only the drawing
 * hook cancels vanilla behaviour.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_338;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.customchat.CustomChatHistory;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public abstract class ChatComponentMixin {

    /**
     * TAIL runs after vanilla has handled the message.
     */
    @Inject(method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V", at = @At("TAIL"))
    private void dorneno$captureMessage(class_2561 message, class_7469 signature, class_7591 tag, CallbackInfo ci) {
        CustomChatHistory.get().onMessage(message, signature);
    }

    @Inject(method = "method_1808", at = @At("HEAD"))
    private void dorneno$clearCustomHistory(boolean clearSent, CallbackInfo ci) {
        // Cleared whatever clearSent is.
        CustomChatHistory.get().clear();
    }

    @Inject(method = "method_1802", at = @At("HEAD"))
    private void dorneno$scrollCustomChat(int amount, CallbackInfo ci) {
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        // Vanilla scrolling still runs; this only adds the same amount to the custom history.
        if (module == null || !module.config().enabled || !module.availability().isAvailable()) {
            return;
        }
        CustomChatHistory.get().scroll(amount);
    }

    @Inject(method = "method_1820", at = @At("HEAD"))
    private void dorneno$resetCustomChatScroll(CallbackInfo ci) {
        CustomChatHistory.get().resetScroll();
    }

    @Inject(
        method = "method_75804(Lnet/minecraft/class_332;Lnet/minecraft/class_327;IIIZZ)V",
        at = @At("HEAD"),
        cancellable = true)
    private void dorneno$hideVanillaChat(CallbackInfo ci) {
        // Uses the same three-part gate as scrolling, so vanilla chat is hidden exactly when the
        // custom history receives scroll input.
        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        if (module == null || !module.config().enabled || !module.availability().isAvailable()) {
            return;
        }
        ci.cancel();
    }
}
