/*
 * Hooks two class_425 methods so the title video is driven and can hold back a boolean result.
 * Before each method_25394 call, TitleVideoBackground.pump() runs. After method_74218 returns, a
 * true result is changed to false while TitleVideoBackground.isReadyForLoadingComplete() still
 * reports false.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_425;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;

@Environment(EnvType.CLIENT)
@Mixin(class_425.class)
public abstract class LoadingOverlayTitleVideoMixin {

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void dorneno$pumpTitleVideo(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        TitleVideoBackground.pump();
    }

    @Inject(method = "method_74218", at = @At("RETURN"), cancellable = true)
    private void dorneno$waitForTitleVideo(CallbackInfoReturnable<Boolean> cir) {
        // A false result is left alone, so this hook can only hold back a true and never force
        // one.
        if (!cir.getReturnValueZ()) {
            return;
        }
        if (!TitleVideoBackground.isReadyForLoadingComplete()) {
            cir.setReturnValue(false);
        }
    }
}
