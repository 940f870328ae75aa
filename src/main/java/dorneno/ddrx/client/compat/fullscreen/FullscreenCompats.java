/*
 * Chooses the fullscreen adapter for the running game version from the "borderless-fullscreen"
 * registry. Versions 1.21 and later get FullscreenCompatModern, and every other version gets
 * FullscreenCompatNoop.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

@Environment(EnvType.CLIENT)
public final class FullscreenCompats {
    private static final FeatureRegistry<FullscreenCompat> REGISTRY = FeatureRegistry.<FullscreenCompat>builder(
                    "borderless-fullscreen")
            .add(VersionRange.atLeast("1.21"), FullscreenCompatModern::new,
                    "Native window adapter (1.21+)")
            .fallback(FullscreenCompatNoop::new)
            .build();

    private FullscreenCompats() {
    }

    public static FullscreenCompat get() {
        // The lookup uses the detected current version each time get is called.
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
