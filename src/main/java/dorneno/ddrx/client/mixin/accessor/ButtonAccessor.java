/*
 * Reads the field_22767 value of a class_4185 instance, typed as its nested class_4241, through a
 * Mixin accessor.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4185;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_4185.class)
public interface ButtonAccessor {
    @Accessor("field_22767")
    class_4185.class_4241 dorneno$getOnPress();
}
