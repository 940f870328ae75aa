/*
 * Cancels class_350's method_57715 and method_57713 at their head whenever
 * VanillaMenuStyle.shouldRestyleWidgets is true, and leaves both to run when it is false.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_350;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.ui.VanillaMenuStyle;

/**
 * Hides vanilla list backgrounds and separators while {@link VanillaMenuStyle}
 * restyles widgets.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_350.class)
public abstract class AbstractSelectionListMenuMixin {

    @Inject(method = "method_57715", at = @At("HEAD"), cancellable = true)
    private void dorneno$hideListBackground(class_332 gfx, CallbackInfo ci) {
        // Checked on each call, so the list follows a style change from its next call.
        if (VanillaMenuStyle.shouldRestyleWidgets()) {
            ci.cancel();
        }
    }

    /**
     * Uses the same gate as the background hook, so both parts are hidden or shown together.
     */
    @Inject(method = "method_57713", at = @At("HEAD"), cancellable = true)
    private void dorneno$hideListSeparators(class_332 gfx, CallbackInfo ci) {
        if (VanillaMenuStyle.shouldRestyleWidgets()) {
            ci.cancel();
        }
    }
}
