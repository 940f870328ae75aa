package dorneno.ddrx.client.compat.motionblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;

/**
 * Fallback for game versions with no usable motion-blur subsystem: always
 * unsupported, so motion blur stays disabled.
 */
@Environment(EnvType.CLIENT)
public final class MotionBlurCompatNoop implements MotionBlurCompat {

	private static boolean warned;

	@Override
	public boolean isSupported() {
		if (!warned) {
			warned = true;
			DiagnosticsLog.note("Motion Blur deactivated \u2013 unavailable with " + RenderBackendProbe.describe());
		}
		return false; // disables motion blur on unsupported game versions
	}

	@Override
	public void tryInit() {
	}

	@Override
	public void reset() {
	}

	@Override
	public void applyFrame() {
	}
}
