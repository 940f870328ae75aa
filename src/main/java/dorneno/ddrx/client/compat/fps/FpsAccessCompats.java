package dorneno.ddrx.client.compat.fps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the right frames-per-second reader for the running Minecraft
 * version. Supports the modern {@code Minecraft.fps} field (1.21+). Older
 * builds resolve to an explicit no-op.
 */
@Environment(EnvType.CLIENT)
public final class FpsAccessCompats {

    private static final FeatureRegistry<FpsAccessCompat> REGISTRY =
            FeatureRegistry.<FpsAccessCompat>builder("fps-access")
                    .add(
                            VersionRange.atLeast("1.21"),
                            FpsAccessCompatModern::new,
                            "Modern (Minecraft.fps field, 1.21+)")
                    .fallback(FpsAccessCompatNoop::new)
                    .build();

    private FpsAccessCompats() {}

    public static FpsAccessCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
