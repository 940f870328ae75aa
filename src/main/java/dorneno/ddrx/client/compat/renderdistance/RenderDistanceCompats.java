package dorneno.ddrx.client.compat.renderdistance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the render-distance accessor for the running Minecraft version. 1.19+ uses the
 * option-instance path; unsupported versions fall back to an explicit no-op.
 */
@Environment(EnvType.CLIENT)
public final class RenderDistanceCompats {

    private static final FeatureRegistry<RenderDistanceCompat> REGISTRY =
            FeatureRegistry.<RenderDistanceCompat>builder("render-distance")
                    .add(VersionRange.atLeast("1.19"), RenderDistanceCompatModern::new,
                            "Modern (Options.renderDistance OptionInstance)")
                    .fallback(RenderDistanceCompatNoop::new)
                    .build();

    private RenderDistanceCompats() {
    }

    public static RenderDistanceCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }

    /**
     * @return whether init had to fall back to the no-op
     */
    public static boolean isUsingFallback() {
        return REGISTRY.isUsingFallback();
    }
}
