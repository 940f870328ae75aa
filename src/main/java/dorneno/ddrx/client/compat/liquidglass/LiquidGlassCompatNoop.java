/*
 * Implements the liquid-glass compat interface with no effect at all. isSupported() and isActive()
 * both return false, and every lifecycle, flush and panel-registration method has an empty body,
 * so calls cost nothing and draw nothing. The only state is a static flag that controls a single
 * warning.
 */
package dorneno.ddrx.client.compat.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;

/**
 * Fallback for game versions with no liquid-glass renderer: always unsupported, so
 * DorneNo panels keep the classic rendering.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassCompatNoop implements LiquidGlassCompat {

	/**
	 * Static, so it is shared by every instance; once it is set, later isSupported() calls skip
	 * the log.
	 */
	private static boolean warned;

	@Override
	public boolean isSupported() {
		// The first call logs the text from RenderBackendProbe.describe(), and the result is false
		// either way.
		if (!warned) {
			warned = true;
			DorneNo.LOGGER.warn("[DorneNo] GPU glass unavailable \u2013 using Performance panels (backend={}).",
					RenderBackendProbe.describe());
		}
		return false;
	}

	@Override
	public void tryInit() {
	}

	@Override
	public void reset() {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void beginFrame() {
	}

	@Override
	public void onRenderFrameEnd() {
	}

	@Override
	public void flushRegisteredPanels() {
	}

	@Override
	public void flushGlassBatch(boolean markFrameApplied) {
	}

	/**
	 * Registration arguments are ignored and nothing is stored, so a later flush has nothing to
	 * draw.
	 */
	@Override
	public void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode) {
	}

	@Override
	public void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode,
	                   float smoothness,
	                   float tintAlphaOverride) {
	}

	@Override
	public void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode,
	                   float smoothness,
	                   float tintAlphaOverride,
	                   float cornerRadius) {
	}
}
