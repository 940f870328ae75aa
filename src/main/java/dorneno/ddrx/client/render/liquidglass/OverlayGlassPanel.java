/*
 * Describes one glass panel by its corners in top-left-origin UI pixels, along with its rounding,
 * tint, mode and smoothing. The four radius getters turn the single corner radius and the mask
 * into per-corner radii.
 */
package dorneno.ddrx.client.render.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.render.CornerMask;

/** 多层液态模糊的面板描述（左上角原点、界面像素坐标）。 */
@Environment(EnvType.CLIENT)
public record OverlayGlassPanel(
		int x1,
		int y1,
		int x2,
		int y2,
		float cornerRadius,
		CornerMask cornerMask,
		int tintColor,
		float tintAlpha,
		boolean customColor,
		OverlayGlassPanelMode mode,
		float smoothing,
		boolean layerOver) {

	/**
	 * Shorter constructor that sets layerOver to false.
	 */
	public OverlayGlassPanel(
			int x1,
			int y1,
			int x2,
			int y2,
			float cornerRadius,
			CornerMask cornerMask,
			int tintColor,
			float tintAlpha,
			boolean customColor,
			OverlayGlassPanelMode mode,
			float smoothing) {
		this(
				x1, y1, x2, y2,
				cornerRadius, cornerMask,
				tintColor, tintAlpha, customColor,
				mode, smoothing, false
		);
	}

	/**
	 * Each corner getter returns the full radius where the mask enables that corner and 0
	 * otherwise. For example, radius 8 with only the top corners masked gives 8 for top-left and
	 * top-right and 0 for both bottom corners.
	 */
	public float topRightRadius() {
		return cornerMask.topRight() ? cornerRadius : 0.0f;
	}

	public float bottomRightRadius() {
		return cornerMask.bottomRight() ? cornerRadius : 0.0f;
	}

	public float topLeftRadius() {
		return cornerMask.topLeft() ? cornerRadius : 0.0f;
	}

	public float bottomLeftRadius() {
		return cornerMask.bottomLeft() ? cornerRadius : 0.0f;
	}
}
