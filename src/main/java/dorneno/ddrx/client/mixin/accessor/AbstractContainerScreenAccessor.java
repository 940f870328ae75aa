/*
 * Read-only Mixin accessors for four int fields of class_465: field_2776, field_2800, field_2792
 * and field_2779.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_465;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_465.class)
public interface AbstractContainerScreenAccessor {
    @Accessor("field_2776")
    int dorneno$getLeftPos();

    @Accessor("field_2800")
    int dorneno$getTopPos();

    @Accessor("field_2792")
    int dorneno$getImageWidth();

    @Accessor("field_2779")
    int dorneno$getImageHeight();
}
