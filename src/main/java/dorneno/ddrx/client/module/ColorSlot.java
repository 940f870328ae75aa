/*
 * Record pairing a config key and label with a default color and a flag for whether alpha applies.
 */
package dorneno.ddrx.client.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public record ColorSlot(String key, class_2561 label, int defaultColor, boolean alpha) {
    /**
     * The three-argument form sets alpha to false.
     */
    public ColorSlot(String key, class_2561 label, int defaultColor) {
        this(key, label, defaultColor, false);
    }
}
