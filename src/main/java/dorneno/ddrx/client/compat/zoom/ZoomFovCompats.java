/*
 * Chooses the zoom-FOV hook for the detected game version. Versions matched by atLeast("1.21") get
 * the modern implementation, and all others get the no-op fallback, which leaves zoom off.
 */
package dorneno.ddrx.client.compat.zoom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Loads the zoom-FOV hook matching the running Minecraft version. */
@Environment(EnvType.CLIENT)
public final class ZoomFovCompats {

    private static final FeatureRegistry<ZoomFovCompat> REGISTRY =
            FeatureRegistry.<ZoomFovCompat>builder("zoom-fov")
                    .add(VersionRange.atLeast("1.21"), ZoomFovCompatModern::new,
                            "Modern (GameRenderer.getFov, 1.21+)")
                    .fallback(ZoomFovCompatNoop::new)
                    .build();

    private ZoomFovCompats() {}

    /**
     * Each call resolves the registry against the current game version as reported by the
     * detector.
     */
    public static ZoomFovCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
