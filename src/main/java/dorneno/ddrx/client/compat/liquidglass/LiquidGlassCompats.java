package dorneno.ddrx.client.compat.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the {@link LiquidGlassCompat} for the running game version and caches it.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassCompats {

	private static final FeatureRegistry<LiquidGlassCompat> REGISTRY =
			FeatureRegistry.<LiquidGlassCompat>builder("liquid-glass")
					.add(VersionRange.atLeast("1.21"), LiquidGlassCompatModern::new, "Modern (RenderPipeline shaders, 1.21+)")
					.fallback(LiquidGlassCompatNoop::new)
					.build();

	private static LiquidGlassCompat delegate;

	private LiquidGlassCompats() {
	}

	/** The backend for the running game version (constructed once, cached). */
	public static LiquidGlassCompat get() {
		if (delegate == null) {
			delegate = REGISTRY.resolve(GameVersionDetector.current());
		}
		return delegate;
	}

	/** True when no real backend exists for the current game version. */
	public static boolean isUsingFallback() {
		return REGISTRY.isUsingFallback();
	}
}
