/*
 * Gives access to field_60123, a map from names to GpuBuffer on class_283, through a generated
 * getter used by casting a class_283 instance to this interface.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.buffers.GpuBuffer;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_283.class)
@Environment(EnvType.CLIENT)
public interface PostPassAccessor {
    @Accessor("field_60123")
    Map<String, GpuBuffer> dorneno$getCustomUniforms();
}
