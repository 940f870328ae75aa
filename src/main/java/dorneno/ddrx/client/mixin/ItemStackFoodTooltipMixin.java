/*
 * Adds a FoodStatsTooltip as the result of method_32347 on class_1799. This happens only when no
 * tooltip component is already present, the saturation module is enabled, and the stack has food
 * data with a positive comp_2491 or comp_2492.
 */
package dorneno.ddrx.client.mixin;

import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1799;
import net.minecraft.class_4174;
import net.minecraft.class_5632;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.module.impl.FoodStatsTooltip;
import dorneno.ddrx.client.module.impl.SaturationModule;

@Environment(EnvType.CLIENT)
@Mixin(class_1799.class)
public abstract class ItemStackFoodTooltipMixin {

    @Inject(method = "method_32347", at = @At("RETURN"), cancellable = true)
    private void dorneno$foodStats(CallbackInfoReturnable<Optional<class_5632>> cir) {
        // An existing tooltip component is never replaced.
        if (cir.getReturnValue().isPresent()) return;
        if (!SaturationModule.enabled()) return;
        class_4174 food = SaturationModule.foodOf((class_1799) (Object) this);
        if (food == null) return;
        // Skipped only when both values are zero or below. For example, 0 and 0.0 give no tooltip,
        // while 0 and 1.2 still show one.
        if (food.comp_2491() <= 0 && food.comp_2492() <= 0f) return;
        cir.setReturnValue(Optional.of(new FoodStatsTooltip(food.comp_2491(), food.comp_2492())));
    }
}
