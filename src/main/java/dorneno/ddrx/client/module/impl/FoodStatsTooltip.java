/*
 * Immutable pair of nutrition and saturation implementing class_5632, which FoodStatsClientTooltip
 * copies from.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_5632;

@Environment(EnvType.CLIENT)
public record FoodStatsTooltip(int nutrition, float saturation) implements class_5632 {
}
