/*
 * Surface design choices with fixed English labels, stepping with wraparound and falling back to
 * CLASSIC for null.
 */
package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public enum SurfaceDesign {
    ROUNDED_PIXELS("Rounded pixels"),
    CLASSIC("Classic"),
    CLASSIC_HIGHLIGHT("Classic with outline");

    private final String title;

    SurfaceDesign(String title) {
        this.title = title;
    }

    public class_2561 label() {
        return class_2561.method_43470(title);
    }

    public SurfaceDesign cycle(int delta) {
        // floorMod keeps negative steps in range: from ROUNDED_PIXELS, delta -1 gives floorMod(-1,
        // 3) = 2, CLASSIC_HIGHLIGHT.
        return values()[Math.floorMod(ordinal() + delta, values().length)];
    }

    public static SurfaceDesign orDefault(SurfaceDesign design) {
        // A null design maps to CLASSIC, not to the first constant.
        return design == null ? CLASSIC : design;
    }
}
