/*
 * Exposes the private field_53066 of class_757 as a class_9920. Other code reads it by casting the
 * target to this interface.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_757;
import net.minecraft.class_9920;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public interface GameRendererResourcePoolAccessor {
    @Accessor("field_53066")
    class_9920 dorneno$getResourcePool();
}
