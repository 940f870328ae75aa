/*
 * Write-only Mixin accessor that sets the int field_60436 on a class_342 instance; no getter is
 * declared.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public interface EditBoxAccessor {
    @Accessor("field_60436")
    void dorneno$setTextY(int textY);
}
