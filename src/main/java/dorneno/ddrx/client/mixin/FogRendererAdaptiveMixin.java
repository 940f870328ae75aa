/*
 * Rewrites the first int parameter of class_758.method_3211 with the value from
 * AdaptiveViewDistance.forFog. The method body then works with the adjusted distance.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_758;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;

@Environment(EnvType.CLIENT)
@Mixin(class_758.class)
public abstract class FogRendererAdaptiveMixin {
    /**
     * With argsOnly = true and ordinal = 0, the hook targets the first int parameter. At HEAD, the
     * change is applied before any code in the method reads it.
     */
    @ModifyVariable(
            method = "method_3211",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0
    )
    private int dorneno$adaptiveFogDistance(int renderDistance) {
        return AdaptiveViewDistance.forFog(renderDistance);
    }
}
