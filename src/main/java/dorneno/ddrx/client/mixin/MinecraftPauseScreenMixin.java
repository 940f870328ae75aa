/*
 * Replaces the class_310 method_20539 call with opening a new class_433(true) screen. The original
 * method still runs when a screen is already set in field_1755 or the config flag
 * useClassicPauseScreen is on.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_433;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftPauseScreenMixin {
    @Inject(method = "method_20539", at = @At("HEAD"), cancellable = true)
    private void dorneno$openStyledPauseScreen(boolean minorPause, CallbackInfo ci) {
        class_310 minecraft = class_310.method_1551();
        if (minecraft.field_1755 != null || ConfigManager.get().useClassicPauseScreen) {
            return;
        }
        minecraft.method_1507(new class_433(true));
        // Cancelling skips the original body, so on this path the minorPause argument is ignored
        // and class_433 always receives true.
        ci.cancel();
    }
}
