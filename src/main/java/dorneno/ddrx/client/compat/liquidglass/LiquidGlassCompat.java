package dorneno.ddrx.client.compat.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;

/**
 * GPU liquid-glass renderer, best implementation for the running game version.
 * On unsupported game versions a noop (always reports unsupported) is resolved
 * so panels keep the classic rendering.
 */
@Environment(EnvType.CLIENT)
public interface LiquidGlassCompat {

	/** Why initialization failed (empty when it succeeded or is unsupported). */
	default String failureDetail() { return ""; }

	/** True when the backend can be driven on this game version. */
	boolean isSupported();

	/** Attempts to initialize the backend. */
	void tryInit();

	/** Drops all backend resources so it re-initializes cleanly. */
	void reset();

	/** Whether GPU liquid glass is available and initialized. */
	boolean isActive();

	/** Begins a new liquid-glass frame. */
	void beginFrame();

	/** Ends the liquid-glass frame. */
	void onRenderFrameEnd();

	/** Flushes the panels registered so far. */
	void flushRegisteredPanels();

	/** Flushes queued glass rectangles; optionally records frame readiness. */
	void flushGlassBatch(boolean markFrameApplied);

	/** Registers a glass panel. */
	void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode);

	/** Registers a glass panel with an explicit smoothing value and tint alpha. */
	void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode,
	                   float smoothness,
	                   float tintAlphaOverride);

	/**
	 * Registers a glass panel with explicit smoothness and corner radius.
	 */
	void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode,
	                   float smoothness,
	                   float tintAlphaOverride,
	                   float cornerRadius);

	/**
	 * Registers a glass panel, optionally layered over other glass. By default
	 * the layering flag is ignored.
	 */
	default void registerPanel(class_332 gfx,
	                           int x1, int y1, int x2, int y2,
	                           int panelColor,
	                           BackgroundMode bgMode,
	                           CornerMask corners,
	                           OverlayGlassPanelMode panelMode,
	                           float smoothness,
	                           float tintAlphaOverride,
	                           float cornerRadius,
	                           boolean layerOver) {
		registerPanel(gfx,
		              x1,
		              y1,
		              x2,
		              y2,
		              panelColor,
		              bgMode,
		              corners,
		              panelMode,
		              smoothness,
		              tintAlphaOverride,
		              cornerRadius);
	}
}
