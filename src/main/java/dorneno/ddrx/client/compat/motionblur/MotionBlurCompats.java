package dorneno.ddrx.client.compat.motionblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the {@link MotionBlurCompat} matching the running game version. Without
 * a real backend a no-op is resolved so motion blur is disabled.
 */
@Environment(EnvType.CLIENT)
public final class MotionBlurCompats {

	private static final FeatureRegistry<MotionBlurCompat> REGISTRY =
			FeatureRegistry.<MotionBlurCompat>builder("motion-blur")
					.add(VersionRange.atLeast("1.21"), MotionBlurCompatModern::new,
							"Modern (RenderPipeline directional shader, 1.21+)")
					.fallback(MotionBlurCompatNoop::new)
					.build();

	private MotionBlurCompats() {
	}

	/** Resolves the motion-blur backend for the running game version. */
	public static MotionBlurCompat get() {
		return REGISTRY.resolve(GameVersionDetector.current());
	}

	/** True when no real backend exists for the current game version. */
	public static boolean isUsingFallback() {
		return REGISTRY.isUsingFallback();
	}
}
