/*
 * Mixin accessor that lets client-side code read the field_2061 list of class_338, typed as a List
 * of class_303, through dorneno$getAllMessages.
 */
package dorneno.ddrx.client.mixin.accessor;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_303;
import net.minecraft.class_338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_338.class)
public interface ChatComponentAccessor {
    @Accessor("field_2061")
    List<class_303> dorneno$getAllMessages();
}
