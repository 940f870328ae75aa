/*
 * Paired getter and setter Mixin accessors for the double fields field_1789 and field_1787 of
 * class_312, so callers can read each value and then overwrite it.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public interface MouseHandlerAccessor {
    @Accessor("field_1789")
    double dorneno$getAccumulatedDX();

    @Accessor("field_1789")
    void dorneno$setAccumulatedDX(double value);

    @Accessor("field_1787")
    double dorneno$getAccumulatedDY();

    @Accessor("field_1787")
    void dorneno$setAccumulatedDY(double value);
}
