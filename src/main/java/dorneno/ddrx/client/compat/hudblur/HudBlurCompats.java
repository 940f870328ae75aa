/*
 * Chooses the HUD blur adapter from the "hud-blur" registry: 1.21 and later get
 * HudBlurCompatModern, and every other version gets HudBlurCompatNoop.
 */
package dorneno.ddrx.client.compat.hudblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

@Environment(EnvType.CLIENT)
public final class HudBlurCompats {
    private static final FeatureRegistry<HudBlurCompat> REGISTRY = FeatureRegistry.<HudBlurCompat>builder(
                    "hud-blur")
            .add(VersionRange.atLeast("1.21"), HudBlurCompatModern::new,
                    "Modern (PostChain capture, 1.21+)")
            .fallback(HudBlurCompatNoop::new)
            .build();

    private HudBlurCompats() {
    }

    public static HudBlurCompat get() {
        // The lookup uses the detected current version each time get is called.
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    /**
     * Whether the active implementation is the graceful-degradation fallback
     */
    public static boolean isUsingFallback() {
        // The answer comes from the registry itself rather than from checking the type of the
        // object get returns.
        return REGISTRY.isUsingFallback();
    }
}
