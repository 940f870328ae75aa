/*
 * Maps the detected game version to a PerspectiveCompat. Versions 1.13 and later use the modern
 * options API, 1.8.9 through 1.12.2 use the reflective int field, and PerspectiveCompatNoop is
 * registered as the fallback. The registry is built once when the class loads, and get resolves it
 * against GameVersionDetector.current() on every call.
 */
package dorneno.ddrx.client.compat.perspective;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Factory: selects the correct PerspectiveCompat based on detected game version.
 */
@Environment(EnvType.CLIENT)
public final class PerspectiveCompats {

    private static final FeatureRegistry<PerspectiveCompat> REGISTRY = FeatureRegistry.<PerspectiveCompat>builder("perspective-control")
            .add(VersionRange.atLeast("1.13"), PerspectiveCompatModern::new,
                    "Modern (CameraType, 1.13+)")
            .add(VersionRange.of("1.8.9", "1.12.2"), PerspectiveCompatLegacyReflective::new,
                    "Legacy reflective (thirdPersonView int, 1.8.9-1.12.2)")
            .fallback(PerspectiveCompatNoop::new)
            .build();

    private PerspectiveCompats() {
    }

    public static PerspectiveCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
