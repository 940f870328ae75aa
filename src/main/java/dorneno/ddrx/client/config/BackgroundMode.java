/*
 * Background fill modes; isGradient is true only for the static and animated gradient constants.
 */
package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum BackgroundMode {
    NONE,
    STYLE_DEFAULT,
    CUSTOM_COLOR,
    GRADIENT,
    GRADIENT_ANIMATED;

    public boolean isGradient() {
        return this == GRADIENT || this == GRADIENT_ANIMATED;
    }
}
