/*
 * Copies the nutrition and saturation from a FoodStatsTooltip once, at construction, and answers
 * the width, height and draw calls of class_5684 by passing those two values to SaturationModule's
 * static helpers.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5684;

@Environment(EnvType.CLIENT)
public final class FoodStatsClientTooltip implements class_5684 {
    private final int nutrition;
    private final float saturation;

    public FoodStatsClientTooltip(FoodStatsTooltip data) {
        this.nutrition = data.nutrition();
        this.saturation = data.saturation();
    }

    @Override
    public int method_32664(class_327 font) {
        return SaturationModule.tooltipWidth(nutrition, saturation);
    }

    @Override
    public int method_32661(class_327 font) {
        return SaturationModule.tooltipHeight(nutrition, saturation);
    }

    @Override
    public void method_32666(class_327 font, int x, int y, int width, int height, class_332 g) {
        // Only x and y are passed on and the given width and height are ignored, so drawTooltip
        // has to stay within the size that tooltipWidth and tooltipHeight report.
        SaturationModule.drawTooltip(g, x, y, nutrition, saturation);
    }
}
