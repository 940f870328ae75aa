/*
 * Resets per-frame blur, liquid-glass and deferred-backdrop state at both ends of method_3192, and
 * decides whether method_57796 runs or is skipped. The HEAD hook starts a new frame in
 * ScreenBlurSlot and the liquid-glass compat, then clears the backdrop phase. The RETURN hook
 * clears that phase again and signals the frame end. Work queued in MenuBackdropRenderPhase runs
 * in one of two places: in place of a skipped method_57796, or right after it returns normally.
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

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.render.MenuBackdropRenderPhase;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public abstract class GameRendererLiquidGlassMixin {

    @Inject(method = "method_3192", at = @At("HEAD"))
    private void dorneno$beginBlurFrame(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        ScreenBlurSlot.beginFrame();
        LiquidGlassCompats.get().beginFrame();
        // The phase is cleared at both ends of the frame, so deferred work queued in one frame
        // never carries over into the next.
        MenuBackdropRenderPhase.clear();
    }

    @Inject(method = "method_3192", at = @At("RETURN"))
    private void dorneno$endLiquidGlassFrame(class_9779 tickCounter, boolean tick, CallbackInfo ci) {
        MenuBackdropRenderPhase.clear();
        LiquidGlassCompats.get().onRenderFrameEnd();
    }

    @Inject(method = "method_57796", at = @At("HEAD"), cancellable = true)
    private void dorneno$deferOverlayLiquidGlass(CallbackInfo ci) {
        // When a backdrop blur is explicitly requested, method_57796 runs unchanged, and its
        // RETURN hook runs any deferred work afterwards.
        if (ScreenBlurSlot.backdropBlurRequested()) return;
        // Any one of these is enough to defer: blur is suppressed after glass, a glass composite
        // stratum is active, at least one liquid-glass uniform exists while the compat is active,
        // or work is already queued.
        boolean defer = ScreenBlurSlot.suppressBlurAfterGlass() || ScreenBlurSlot.glassCompositeStratum()
                || (LiquidGlassUniforms.get().getCount() > 0 && LiquidGlassCompats.get().isActive())
                || MenuBackdropRenderPhase.hasDeferred();
        if (defer) {
            // Queued work runs here instead of the skipped original body.
            MenuBackdropRenderPhase.runDeferred();
            ci.cancel();
        }
    }

    @Inject(method = "method_57796", at = @At("RETURN"))
    private void dorneno$afterBackdropBlur(CallbackInfo ci) {
        // Runs any queued work after method_57796 completes normally.
        MenuBackdropRenderPhase.runDeferred();
    }
}
