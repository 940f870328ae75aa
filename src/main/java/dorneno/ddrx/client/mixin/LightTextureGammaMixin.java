/*
 * Intercepts every method_41753 read inside method_3313 of class_765. While GammaCompats holds an
 * override, the read on the option returned by method_42473 yields that override. The static block
 * sets GammaCompatModern.mixinApplied when the mixin class loads.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_7172;
import net.minecraft.class_765;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

import dorneno.ddrx.client.compat.gamma.GammaCompatModern;
import dorneno.ddrx.client.compat.gamma.GammaCompats;

@Environment(EnvType.CLIENT)
@Mixin(class_765.class)
public abstract class LightTextureGammaMixin {

    static {
        GammaCompatModern.mixinApplied = true;
    }

    @Redirect(method = "method_3313",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/class_7172;method_41753()Ljava/lang/Object;"))
    private Object dorneno$overrideGamma(class_7172<?> instance) {
        // The real value is always read first and is returned unchanged whenever no override
        // applies.
        Object value = instance.method_41753();
        Double override = GammaCompats.get().getOverride();
        // If there is no override, or the value read is not a Double, the original passes through.
        if (override == null || !(value instanceof Double)) return value;
        class_310 mc = class_310.method_1551();
        // Only the option instance from method_42473 is replaced. Other options read here pass
        // through, as does any read while field_1690 is still null.
        if (mc.field_1690 != null && instance == mc.field_1690.method_42473()) return override;
        return value;
    }
}
