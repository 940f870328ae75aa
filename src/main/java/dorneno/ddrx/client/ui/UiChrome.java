/*
 * Holds ARGB colors for menu containers, widgets, text fields and muted text, plus thin wrappers
 * that forward drawing to MenuChromeRenderer. The hue check on a fill color decides whether a
 * glass widget gets a tint, and the effective graphics style then picks that tint's alpha.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.render.MenuChromeRenderer;

/**
 * Shared chrome colors and helpers for menu screens.
 */
@Environment(EnvType.CLIENT)
public final class UiChrome {

	/**
	 * The top byte is alpha, so 0x5A gives a fill about 35% opaque.
	 */
	public static final int CONTAINER_FILL = 0x5A10161E;
	public static final int CONTAINER_BORDER = 0x28C5D4E2;

	public static final int WIDGET_FILL = 0xE826303C;
	public static final int WIDGET_FILL_HOVER = 0xF4344050;
	public static final int WIDGET_FILL_ACTIVE = 0xE82C4460;

	public static final int FIELD_FILL = 0xC81A222C;
	public static final int FIELD_BORDER = 0x30D2DEEA;

	public static final int TEXT_MUTED = 0xFF9AA3AE;

	private UiChrome() {
	}

	public static void container(class_332 gfx, int x1, int y1, int x2, int y2, int radius) {
		MenuChromeRenderer.container(gfx, x1, y1, x2, y2, radius);
	}

	public static void field(class_332 gfx, int x1, int y1, int x2, int y2, int radius) {
		// Fields reuse the generic panel with their own fill and border colors and a final
		// argument of 1.
		MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius, FIELD_FILL, FIELD_BORDER, 1);
	}

	public static int widgetFill(boolean hovered) {
		return hovered ? WIDGET_FILL_HOVER : WIDGET_FILL;
	}

	/**
	 * Alpha for a translucent palette tint on glass widgets (Epic / Normal / Performance).
	 * Returns negative when no hue should be drawn (neutral theme fill or Performance style).
	 */
	public static float coloredWidgetGlassTintAlpha(int fillColor) {
		// A neutral fill gets -1, which callers treat as no tint.
		if (!hasWidgetHue(fillColor)) {
			return -1f;
		}
		// EPIC gives 0.20, NORMAL 0.40, and PERFORMANCE returns -1, so no tint is drawn there.
		return switch (UiGraphicsStatus.effectiveStyle()) {
			case EPIC -> 0.20f;
			case NORMAL -> 0.40f;
			case PERFORMANCE -> -1f;
		};
	}

	/**
	 * A color counts as hued when its largest and smallest RGB channels differ by at least 32,
	 * with alpha ignored. WIDGET_FILL has channels 38, 48 and 60, a spread of 22, so it is
	 * neutral; WIDGET_FILL_ACTIVE has 44, 68 and 96, a spread of 52, so it is hued.
	 */
	private static boolean hasWidgetHue(int argb) {
		int r = (argb >> 16) & 0xFF;
		int g = (argb >> 8) & 0xFF;
		int b = argb & 0xFF;
		int spread = Math.max(r, Math.max(g, b)) - Math.min(r, Math.min(g, b));
		return spread >= 32;
	}
}
