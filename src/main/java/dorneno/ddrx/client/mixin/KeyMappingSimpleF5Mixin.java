/*
 * Forces method_1436 to return false for the one key mapping held in field_1824 of the client
 * options, whenever SimpleF5Module reports that it suppresses the vanilla perspective. All other
 * mappings are unaffected.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_304;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.SimpleF5Module;

@Environment(EnvType.CLIENT)
@Mixin(class_304.class)
public abstract class KeyMappingSimpleF5Mixin {

    @Inject(method = "method_1436", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressVanillaPerspective(CallbackInfoReturnable<Boolean> cir) {
        class_304 self = (class_304) (Object) this;
        class_310 mc = class_310.method_1551();
        // Identity comparison: only that exact mapping instance matches, not another mapping bound
        // to the same key.
        if (self != mc.field_1690.field_1824) return;
        if (SimpleF5Module.suppressesVanillaPerspective()) {
            // Setting the return value cancels the call, so the original body does not run.
            cir.setReturnValue(false);
        }
    }
}
