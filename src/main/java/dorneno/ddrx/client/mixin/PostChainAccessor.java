/*
 * Mixin accessor exposing class_279's private list of class_283 to client-only code, which casts
 * an instance to this interface to read it.
 */
package dorneno.ddrx.client.mixin;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_279;
import net.minecraft.class_283;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_279.class)
@Environment(EnvType.CLIENT)
public interface PostChainAccessor {
    /**
     * Mixin generates this getter, which returns the field's own list reference.
     */
    @Accessor("field_1497")
    List<class_283> dorneno$getPasses();
}
