package dorneno.ddrx.client.compat.motionblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Motion-blur renderer, best implementation for the running game version.
 * On unsupported game versions a noop is resolved that reports unsupported.
 */
@Environment(EnvType.CLIENT)
public interface MotionBlurCompat {

	/** True when motion blur can run. */
	boolean isSupported();

	/** Human-readable reason when {@link #isSupported()} is false (else null). */
	default String failureReason() { return null; }

	/** Initialization of GPU resources. */
	void tryInit();

	/** Drops GPU resources so they re-initialize. */
	void reset();

	/** Renders one motion-blur frame. */
	void applyFrame();
}
