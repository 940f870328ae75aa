/*
 * Exposes class_310's static int field_1738 as a static getter whose body Mixin supplies, so the
 * AssertionError stub runs only if the accessor was never applied.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Environment(EnvType.CLIENT)
@Mixin(class_310.class)
public interface MinecraftFpsAccessor {
    @Accessor("field_1738")
    static int dorneno$getFps() {
        throw new AssertionError("Mixin stub");
    }
}
