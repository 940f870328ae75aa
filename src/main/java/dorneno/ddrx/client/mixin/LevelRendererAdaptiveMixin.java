/*
 * Passes the section lists field_45616 and field_54164 of class_761 to
 * AdaptiveViewDistance.filterSections at two points: the end of method_38551 and the start of
 * method_72157. Both injections use require = 0, so a missing target drops only that hook instead
 * of failing the mixin.
 */
package dorneno.ddrx.client.mixin;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4604;
import net.minecraft.class_761;
import net.minecraft.class_846;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;

@Environment(EnvType.CLIENT)
@Mixin(class_761.class)
public abstract class LevelRendererAdaptiveMixin {

    /**
     * These fields are final, so filterSections can only change the lists' contents in place
     * through the references it receives.
     */
    @Shadow @Final private ObjectArrayList<class_846.class_851> field_45616;
    @Shadow @Final private ObjectArrayList<class_846.class_851> field_54164;

    /**
     * Filters the lists as they stand once method_38551 has finished.
     */
    @Inject(method = "method_38551", at = @At("TAIL"), require = 0)
    private void dorneno$filterAfterFrustum(class_4604 frustum, CallbackInfo ci) {
        AdaptiveViewDistance.filterSections(this.field_45616, this.field_54164);
    }

    /**
     * Runs the same filter again at the start of method_72157, so filtering still happens there
     * even if the first hook was dropped.
     */
    @Inject(method = "method_72157", at = @At("HEAD"), require = 0)
    private void dorneno$filterBeforeDraw(CallbackInfoReturnable<?> cir) {
        AdaptiveViewDistance.filterSections(this.field_45616, this.field_54164);
    }
}
