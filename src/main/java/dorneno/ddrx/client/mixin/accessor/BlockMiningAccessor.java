/*
 * Read-only Mixin accessors on class_636 for the float field_3715 and the boolean field_3717, read
 * from the instance on each call.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_636;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_636.class)
public interface BlockMiningAccessor {
    @Accessor("field_3715")
    float dorneno$progress();

    @Accessor("field_3717")
    boolean dorneno$isDestroying();
}
