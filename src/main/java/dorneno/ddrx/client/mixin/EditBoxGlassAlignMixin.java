/*
 * After method_71504 finishes on any class_342, a GlassTextField instance gets its text re-aligned
 * vertically.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.ui.widget.GlassTextField;

@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class EditBoxGlassAlignMixin {
    /**
     * TAIL runs after the original body completes, so the alignment overrides whatever that method
     * set. Plain class_342 instances are untouched.
     */
    @Inject(method = "method_71504", at = @At("TAIL"))
    private void dorneno$alignGlassTextField(CallbackInfo ci) {
        if ((Object) this instanceof GlassTextField glass) {
            glass.alignTextVertically();
        }
    }
}
