/*
 * Adapts the liquid-glass compat interface to a LiquidGlassEffectManager instance by forwarding
 * every call, unchanged, to the method of the same name on that manager. Construction is the only
 * place that checks the environment. RenderBackendProbe.requireGpuGlass() runs first, then the
 * RenderPipeline class is looked up by name, and either step can stop the object from being built.
 * Once an instance exists it holds no state of its own, so initialization, per-frame work, panel
 * registration and failure details all live in the manager.
 */
package dorneno.ddrx.client.compat.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassEffectManager;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;

/**
 * Modern GPU liquid-glass backend (game 1.21+). Delegates to
 * {@link LiquidGlassEffectManager}.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassCompatModern implements LiquidGlassCompat {

	/**
	 * Field initializers run before the constructor body, so getInstance() is called even when the
	 * checks below then throw.
	 */
	private final LiquidGlassEffectManager manager = LiquidGlassEffectManager.getInstance();

	public LiquidGlassCompatModern() {
		// GPU glass needs the RenderPipeline shader API; without it construction fails.
		RenderBackendProbe.requireGpuGlass();
		// Class.forName loads and initializes the class by name; a ClassNotFoundException is
		// wrapped in IllegalStateException with the original kept as the cause.
		try {
			Class.forName("com.mojang.blaze3d.pipeline.RenderPipeline");
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(
					"GPU glass pipeline not present on this game version", e);
		}
	}

	@Override
	public String failureDetail() { return manager.failureDetail(); }

	/**
	 * Always true, because an instance only exists once both constructor checks have passed;
	 * whether the effect is actually running is reported separately by isActive() through the
	 * manager.
	 */
	@Override
	public boolean isSupported() { return true; }

	@Override
	public void tryInit() { manager.tryInit(); }

	@Override
	public void reset() { manager.reset(); }

	@Override
	public boolean isActive() { return manager.isActive(); }

	@Override
	public void beginFrame() { manager.beginFrame(); }

	@Override
	public void onRenderFrameEnd() { manager.onRenderFrameEnd(); }

	@Override
	public void flushRegisteredPanels() { manager.flushRegisteredPanels(); }

	@Override
	public void flushGlassBatch(boolean markFrameApplied) {
		manager.flushGlassBatch(markFrameApplied);
	}

	/**
	 * Each registerPanel overload forwards its arguments in the same order to the manager overload
	 * of the same arity. The longer overloads add smoothness, tintAlphaOverride, cornerRadius and
	 * finally layerOver.
	 */
	@Override
	public void registerPanel(class_332 gfx,
	                   int x1, int y1, int x2, int y2,
	                   int panelColor,
	                   BackgroundMode bgMode,
	                   CornerMask corners,
	                   OverlayGlassPanelMode panelMode) {
		manager.registerPanel(gfx, x1, y1, x2, y2, panelColor, bgMode, corners, panelMode);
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
		manager.registerPanel(gfx, x1, y1, x2, y2, panelColor, bgMode, corners, panelMode, smoothness, tintAlphaOverride);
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
		manager.registerPanel(gfx, x1, y1, x2, y2, panelColor, bgMode, corners, panelMode, smoothness, tintAlphaOverride, cornerRadius);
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
	                   float cornerRadius,
	                   boolean layerOver) {
		manager.registerPanel(gfx,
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
		                      cornerRadius,
		                      layerOver);
	}
}
