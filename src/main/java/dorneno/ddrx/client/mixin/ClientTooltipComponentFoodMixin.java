/*
 * Intercepts the static method_32663 on class_5684 so that a FoodStatsTooltip component is built
 * into a FoodStatsClientTooltip before the original body runs. Any other class_5632 passes through
 * to the original code unchanged.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5632;
import net.minecraft.class_5684;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.FoodStatsClientTooltip;
import dorneno.ddrx.client.module.impl.FoodStatsTooltip;

@Environment(EnvType.CLIENT)
@Mixin(class_5684.class)
public interface ClientTooltipComponentFoodMixin {
    @Inject(method = "method_32663(Lnet/minecraft/class_5632;)Lnet/minecraft/class_5684;", at = @At("HEAD"), cancellable = true)
    private static void dorneno$foodStats(class_5632 component, CallbackInfoReturnable<class_5684> cir) {
        // Setting a return value on this cancellable HEAD injection skips the rest of
        // method_32663, so the original body runs only for non-food components.
        if (component instanceof FoodStatsTooltip food) {
            cir.setReturnValue(new FoodStatsClientTooltip(food));
        }
    }
}
