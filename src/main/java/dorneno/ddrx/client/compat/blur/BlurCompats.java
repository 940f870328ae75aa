/*
 * Picks the backdrop blur implementation for the detected game version through a feature registry:
 * BlurCompatModern from 1.21.2 onward and BlurCompatNoop otherwise. It also holds a flag telling
 * whether the latest backdrop draw was flat.
 */
package dorneno.ddrx.client.compat.blur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the supported backdrop blur implementation.
 */
@Environment(EnvType.CLIENT)
public final class BlurCompats {

    private static final FeatureRegistry<BlurCompat> REGISTRY =
            FeatureRegistry.<BlurCompat>builder("screen-blur-backdrop")
                    .add(
                            VersionRange.atLeast("1.21.2"),
                            BlurCompatModern::new,
                            "Modern (vanilla blur post-chain, 1.21.2+)")
                    .fallback(BlurCompatNoop::new)
                    .build();

    /**
     * Volatile, so a value written by noteBackdropDraw on one thread is seen by
     * lastBackdropWasFlat on another; it reflects only the most recent draw.
     */
    private static volatile boolean lastBackdropWasFlat;

    private BlurCompats() {}

    public static BlurCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    public static boolean isUsingFallback() {
        return REGISTRY.isUsingFallback();
    }

    public static boolean lastBackdropWasFlat() {
        return lastBackdropWasFlat;
    }

    public static void noteBackdropDraw(boolean flat) {
        lastBackdropWasFlat = flat;
    }
}
