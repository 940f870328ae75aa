/*
 * Gives FrameTimeSampler one recordFrame() call for each class_310 method_1523 call that reaches
 * its end.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.module.impl.adaptivechunks.FrameTimeSampler;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public abstract class MinecraftFrameSampleMixin {
    /**
     * TAIL places the hook before the method's last return only, so exits through earlier returns
     * or exceptions record no sample.
     */
    @Inject(method = "method_1523", at = @At("TAIL"))
    private void dorneno$sampleFrameTime(boolean tick, CallbackInfo ci) {
        FrameTimeSampler.recordFrame();
    }
}
