/*
 * Lets TitleVideoBackground draw a video in place of method_57728's background, and cancels
 * method_57735 and method_57734 whenever the video was drawn in this pass. Playback is ticked on
 * every call to method_57728, whether or not the screen shows the video.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.cloudclient.TitleVideoBackground;

@Mixin(class_437.class)
@Environment(EnvType.CLIENT)
public abstract class ScreenTitleVideoMixin {
    @Inject(method = "method_57728", at = @At("HEAD"), cancellable = true)
    private void dorneno$cloudClientTitleVideo(class_332 gfx, float partialTick, CallbackInfo ci) {
        class_437 self = (class_437) (Object) this;
        // Playback is ticked on both branches, so screens without the video still advance its
        // playback state.
        if (!TitleVideoBackground.shouldShowOn(self)) {
            TitleVideoBackground.tickPlaybackForScreen(self);
            return;
        }

        TitleVideoBackground.tickPlaybackForScreen(self);
        // Vanilla is cancelled only when the draw reports success; if the draw fails, vanilla's
        // background is drawn as usual.
        if (TitleVideoBackground.draw(gfx, self.field_22789, self.field_22790)) {
            ci.cancel();
        }
    }

    /**
     * Skips this background layer once the video has covered the screen in this pass; the
     * method_57734 injection below does the same.
     */
    @Inject(method = "method_57735(Lnet/minecraft/class_332;)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$skipDirtOverVideo(class_332 gfx, CallbackInfo ci) {
        if (TitleVideoBackground.wasDrawnThisPass()) {
            ci.cancel();
        }
    }

    @Inject(method = "method_57734", at = @At("HEAD"), cancellable = true)
    private void dorneno$skipBlurOverVideo(CallbackInfo ci) {
        if (TitleVideoBackground.wasDrawnThisPass()) {
            ci.cancel();
        }
    }
}
