/*
 * Forwards the motion-blur compat interface to the static MotionBlurSystem methods. The
 * constructor first calls RenderBackendProbe.requireMotionBlur() and then requires the
 * RenderPipeline class by name, throwing IllegalStateException if that class cannot be found.
 */
package dorneno.ddrx.client.compat.motionblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.render.motionblur.MotionBlurSystem;

/**
 * Modern motion-blur renderer (game 1.21+). Delegates to {@link MotionBlurSystem}.
 */
@Environment(EnvType.CLIENT)
public final class MotionBlurCompatModern implements MotionBlurCompat {

	public MotionBlurCompatModern() {
		// Motion blur needs the RenderPipeline API; without it construction fails.
		RenderBackendProbe.requireMotionBlur();
		try {
			Class.forName("com.mojang.blaze3d.pipeline.RenderPipeline");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
					"Motion blur RenderPipeline not present on this game version", e);
		}
	}

	/**
	 * Support is reported by MotionBlurSystem itself rather than assumed from successful
	 * construction.
	 */
	@Override
	public boolean isSupported() { return MotionBlurSystem.isSupported(); }

	@Override
	public void tryInit() { MotionBlurSystem.tryInit(); }

	@Override
	public void reset() { MotionBlurSystem.reset(); }

	@Override
	public void applyFrame() { MotionBlurSystem.applyFrame(); }
}
