/*
 * Hooks class_465 container screens in two ways. When CustomGuiSupport.forScreen gives a style,
 * the background step is wrapped: the styled body is drawn first, then the original runs with the
 * container blit suppressed, and slot frames are drawn before method_64508. Whatever the style,
 * method_64508 is bracketed by SmoothInventoryAnimator.begin and endFrame, and both slot-drawing
 * methods are skipped for any slot that shouldHide reports.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_332;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.mixin.accessor.AbstractContainerScreenAccessor;
import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.SmoothInventoryAnimator;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

/**
 * Replaces the container body and slot frames when a custom-GUI style is active,
 * and hooks slot rendering for smooth inventory animation.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public abstract class AbstractContainerScreenCustomGuiMixin {

    /**
     * Wraps only the method_2389 call made inside method_25420 and leaves the rest of that method
     * as is.
     */
    @WrapOperation(
        method = "method_25420",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/class_465;method_2389(Lnet/minecraft/class_332;FII)V"
        )
    )
    private void dorneno$restyleContainerBackground(
        class_465<?> screen,
        class_332 gfx,
        float partialTick,
        int mouseX,
        int mouseY,
        Operation<Void> original
    ) {
        CustomGuiSupport.Style style = CustomGuiSupport.forScreen(screen);
        if (style == null) {
            // With no style, the wrapped call runs unchanged.
            original.call(screen, gfx, partialTick, mouseX, mouseY);
            return;
        }

        // Bounds come from the accessor: left 100, top 50, width 176 and height 166 give a box
        // from (100, 50) to (276, 216).
        AbstractContainerScreenAccessor access = (AbstractContainerScreenAccessor) screen;
        int x1 = access.dorneno$getLeftPos();
        int y1 = access.dorneno$getTopPos();
        int x2 = x1 + access.dorneno$getImageWidth();
        int y2 = y1 + access.dorneno$getImageHeight();

        VanillaGuiRenderer.drawContainerBackground(gfx, style, x1, y1, x2, y2);
        VanillaGuiRenderer.flushGlassIfNeeded(style);
        // The original background call still runs, with the container blit suppressed.
        CustomGuiSupport.beginSuppressContainerBlit(screen);
        // The finally block ends the suppression even if the original call throws, so it never
        // outlasts this call.
        try {
            original.call(screen, gfx, partialTick, mouseX, mouseY);
        } finally {
            CustomGuiSupport.endSuppressContainerBlit();
        }
    }

    @Inject(method = "method_64508", at = @At("HEAD"))
    private void dorneno$drawSlotFrames(class_332 gfx, int mouseX, int mouseY, CallbackInfo ci) {
        class_465<?> screen = (class_465<?>) (Object) this;
        CustomGuiSupport.Style style = CustomGuiSupport.forScreen(screen);
        if (style != null) {
            VanillaGuiRenderer.drawSlotFrames(gfx, screen, style);
        }
        // Runs whether or not a style is active, and pairs with endFrame in the return hook below.
        SmoothInventoryAnimator.begin(screen);
    }

    @Inject(method = "method_64508", at = @At("RETURN"))
    private void dorneno$smoothSlotItems(class_332 gfx, int mouseX, int mouseY, CallbackInfo ci) {
        SmoothInventoryAnimator.endFrame(gfx, (class_465<?>) (Object) this);
    }

    @Inject(
        method = "extractSlot",
        at = @At("HEAD"),
        cancellable = true
    )
    private void dorneno$hideFlyingSlotItem(class_332 gfx, class_1735 slot, int mouseX, int mouseY, CallbackInfo ci) {
        // Both slot-drawing hooks apply the same check, so a hidden slot is skipped by either
        // path.
        if (SmoothInventoryAnimator.shouldHide(slot)) {
            ci.cancel();
        }
    }

    @Inject(
        method = "method_2385",
        at = @At("HEAD"),
        cancellable = true
    )
    private void dorneno$hideFlyingSlotItem(class_332 gfx, class_1735 slot, CallbackInfo ci) {
        if (SmoothInventoryAnimator.shouldHide(slot)) {
            ci.cancel();
        }
    }
}
