/*
 * Mixin accessors on class_757: field_4019 has both a getter and a setter, while field_3999 is
 * write-only, so both float fields can be overwritten together.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererAccessor {
    @Accessor("field_4019")
    float dorneno$getFovModifier();

    @Accessor("field_4019")
    void dorneno$setFovModifier(float value);

    @Accessor("field_3999")
    void dorneno$setOldFovModifier(float value);
}
