/*
 * Draws rounded rectangles, gradients, bordered panels and layered glass-style panels onto a
 * class_332. fillRounded, fillRoundedGradient and panel first check
 * UiGraphicsStatus.effectiveStyle(), and in PERFORMANCE style they hand the whole job to
 * PerformanceSurface. Otherwise, solid fills are drawn by fillRounded, which scales the matrix
 * down by four and has fillRoundedRaw paint a flat middle band plus one row per corner line.
 * Gradients are cut into one-pixel strips, and fillRoundedRow or fillRoundedColumn trims the ends
 * of each strip to the corner curve. Panels stack these calls, drawing the border colour first and
 * then a smaller fill inset by the border width, so call order decides what shows on top.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.PerformanceSurface;

/**
 * Holds only static helpers; the private constructor keeps it from being instantiated outside the
 * class.
 */
@Environment(EnvType.CLIENT)
public final class GlassPanel {

	private GlassPanel() {
	}

	public static void fillRounded(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int color) {
		// Rounds all four corners.
		fillRounded(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
	}

	public static void fillRounded(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int color,
			CornerMask rounded) {
		// Empty or inverted boxes draw nothing, and so does a colour whose alpha byte is zero.
		if (x2 <= x1 || y2 <= y1 || (color >>> 24) == 0) {
			return;
		}

		if (UiGraphicsStatus.effectiveStyle() == RenderStyle.PERFORMANCE) {
			PerformanceSurface.fill(gfx, x1, y1, x2, y2, radius, color, rounded);
			return;
		}

		int w = x2 - x1;
		int h = y2 - y1;
		// The radius is clamped to half the shorter side, e.g. a 10x6 box with radius 8 gives r =
		// min(8, 6/2) = 3.
		int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));

		// Rasterize at 4x resolution and scale down for smoother corners.
		int scale = 4;
		// The push/pop pair keeps the quarter scale from leaking into later draws.
		gfx.method_51448().pushMatrix();
		gfx.method_51448().scale(1.0f / scale, 1.0f / scale);

		// Coordinates are multiplied by the same factor the matrix divides by, so the shape lands
		// at its original place with four times the corner detail.
		int ox1 = x1 * scale;
		int oy1 = y1 * scale;
		int ox2 = x2 * scale;
		int oy2 = y2 * scale;
		int or = r * scale;
		fillRoundedRaw(gfx, ox1, oy1, ox2, oy2, or, color, rounded);

		gfx.method_51448().popMatrix();
	}

	public static void fillRoundedGradient(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int colorStart,
			int colorEnd,
			boolean horizontal) {
		fillRoundedGradient(gfx, x1, y1, x2, y2, radius, colorStart, colorEnd, horizontal, CornerMask.ALL);
	}

	public static void fillRoundedGradient(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int colorStart,
			int colorEnd,
			boolean horizontal,
			CornerMask rounded) {
		if (x2 <= x1 || y2 <= y1) {
			return;
		}

		if (UiGraphicsStatus.effectiveStyle() == RenderStyle.PERFORMANCE) {
			PerformanceSurface.gradient(
					gfx, x1, y1, x2, y2, radius, colorStart, colorEnd, horizontal, rounded);
			return;
		}

		// With equal end colours the supersampled solid path is used instead of strips.
		if (colorStart == colorEnd) {
			fillRounded(gfx, x1, y1, x2, y2, radius, colorStart, rounded);
			return;
		}

		int w = x2 - x1;
		int h = y2 - y1;

		int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));

		// Strips are drawn at native resolution, with no scaling, unlike the solid fill.
		if (horizontal) {
			for (int x = x1; x < x2; x++) {
				// t runs from 0 at the first strip to 1 at the last; for w = 5 the strips get 0,
				// 0.25, 0.5, 0.75 and 1, and a one-pixel-wide box uses t = 0.
				float t = w <= 1 ? 0f : (x - x1) / (float) (w - 1);
				int c = ColorUtil.gradientSample(colorStart, colorEnd, t, false);
				// Passing the full box edges lets the strip work out how far it sits from the left
				// and right corners.
				fillRoundedColumn(gfx, x, y1, x + 1, y2, r, c, rounded, x1, x2);
			}
		} else {
			for (int y = y1; y < y2; y++) {
				float t = h <= 1 ? 0f : (y - y1) / (float) (h - 1);
				int c = ColorUtil.gradientSample(colorStart, colorEnd, t, false);
				fillRoundedRow(gfx, x1, y, x2, y + 1, r, c, rounded, y1, y2);
			}
		}
	}

	/**
	 * Draws one horizontal strip of a rounded box, shortened on each side by how far the corner
	 * arc cuts into that row.
	 */
	private static void fillRoundedRow(
			class_332 gfx,
			int x1,
			int y,
			int x2,
			int y2,
			int radius,
			int color,
			CornerMask rounded,
			int boxY1,
			int boxY2) {
		int h = boxY2 - boxY1;
		int w = x2 - x1;
		// Uses the whole box height, not the one-pixel strip height, so the clamp matches the
		// clamp in the caller.
		int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
		int row = y - boxY1;
		int fromBottom = boxY2 - y2;

		int insetLeft = 0;
		int insetRight = 0;

		// The top band takes precedence, so in a box shorter than 2r a row near both edges is
		// trimmed only by the top corners.
		if (r > 0 && row < r && (rounded.topLeft() || rounded.topRight())) {
			// The arc is sampled at the row's centre; with r = 4, row 0 gives dy = 3.5 and maxDx =
			// sqrt(3.75) ≈ 1.94, so the inset is 4 - 1 = 3, while row 3 gives an inset of 1.
			double dy = r - (row + 0.5);
			double maxDx = Math.sqrt(Math.max(0d, r * (double) r - dy * dy));
			if (rounded.topLeft()) {
				insetLeft = r - (int) Math.floor(maxDx);
			}
			if (rounded.topRight()) {
				insetRight = r - (int) Math.floor(maxDx);
			}
		} else if (r > 0 && fromBottom < r && (rounded.bottomLeft() || rounded.bottomRight())) {
			double dy = r - (fromBottom + 0.5);
			double maxDx = Math.sqrt(Math.max(0d, r * (double) r - dy * dy));
			if (rounded.bottomLeft()) {
				insetLeft = r - (int) Math.floor(maxDx);
			}
			if (rounded.bottomRight()) {
				insetRight = r - (int) Math.floor(maxDx);
			}
		}

		int left = x1 + insetLeft;
		int right = x2 - insetRight;
		// A strip trimmed away entirely, or a colour with zero alpha, draws nothing.
		if (right > left && (color >>> 24) != 0) {
			gfx.method_25294(left, y, right, y2, color);
		}
	}

	/**
	 * Vertical counterpart of fillRoundedRow: it trims the top and bottom of one column using the
	 * left or right corner arcs.
	 */
	private static void fillRoundedColumn(
			class_332 gfx,
			int x,
			int y1,
			int x2,
			int y2,
			int radius,
			int color,
			CornerMask rounded,
			int boxX1,
			int boxX2) {
		int w = boxX2 - boxX1;
		int h = y2 - y1;
		int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
		int col = x - boxX1;
		int fromRight = boxX2 - x2;

		int insetTop = 0;
		int insetBottom = 0;

		// The left band is tested before the right one, so in a very narrow box the left corners
		// decide the inset.
		if (r > 0 && col < r && (rounded.topLeft() || rounded.bottomLeft())) {
			double dx = r - (col + 0.5);
			double maxDy = Math.sqrt(Math.max(0d, r * (double) r - dx * dx));
			if (rounded.topLeft()) {
				insetTop = r - (int) Math.floor(maxDy);
			}
			if (rounded.bottomLeft()) {
				insetBottom = r - (int) Math.floor(maxDy);
			}
		} else if (r > 0 && fromRight < r && (rounded.topRight() || rounded.bottomRight())) {
			double dx = r - (fromRight + 0.5);
			double maxDy = Math.sqrt(Math.max(0d, r * (double) r - dx * dx));
			if (rounded.topRight()) {
				insetTop = r - (int) Math.floor(maxDy);
			}
			if (rounded.bottomRight()) {
				insetBottom = r - (int) Math.floor(maxDy);
			}
		}

		int top = y1 + insetTop;
		int bot = y2 - insetBottom;
		if (bot > top && (color >>> 24) != 0) {
			gfx.method_25294(x, top, x2, bot, color);
		}
	}

	public static void fillCircle(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int color) {
		int w = x2 - x1;
		int h = y2 - y1;
		// Outside PERFORMANCE style, fillRounded clamps this radius down to half the shorter side,
		// so a square becomes a circle and a longer box becomes a pill shape.
		fillRounded(gfx, x1, y1, x2, y2, Math.max(w, h), color);
	}

	public static void panel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			int borderColor,
			int borderWidth) {
		panel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderWidth, CornerMask.ALL);
	}

	public static void panel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			int borderColor,
			int borderWidth,
			CornerMask rounded) {
		if (UiGraphicsStatus.effectiveStyle() == RenderStyle.PERFORMANCE) {
			PerformanceSurface.uiPanel(
					gfx,
					x1,
					y1,
					x2,
					y2,
					radius,
					fillColor,
					borderColor,
					borderWidth,
					rounded);
			return;
		}
		// A border with a zero fill colour is drawn as an outline only, by PerformanceSurface.
		if (borderColor != 0 && borderWidth > 0 && fillColor == 0) {
			PerformanceSurface.outline(gfx, x1, y1, x2, y2, radius, borderColor, borderWidth, rounded,
					true, true, true, true);
		} else if (borderColor != 0 && borderWidth > 0) {
			// The border colour covers the whole shape first, and the fill is then painted over
			// it, inset by borderWidth and with a radius shrunk by the same amount, leaving a ring
			// of border colour.
			fillRounded(gfx, x1, y1, x2, y2, radius, borderColor, rounded);
			fillRounded(
					gfx,
					x1 + borderWidth,
					y1 + borderWidth,
					x2 - borderWidth,
					y2 - borderWidth,
					Math.max(0, radius - borderWidth),
					fillColor,
					rounded);
		} else {
			fillRounded(gfx, x1, y1, x2, y2, radius, fillColor, rounded);
		}
	}

	public static void panel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor) {
		panel(gfx, x1, y1, x2, y2, radius, fillColor, 0, 0);
	}

	public static void frostPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor) {
		// Uses an outline one pixel wide in the given default colour.
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, CornerMask.ALL, true, 0x22FFFFFF, 1);
	}

	public static void frostPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			CornerMask rounded,
			boolean outlineEnabled,
			int outlineColor,
			int outlineWidth) {
		// Setting fillY1 to y1 means the panel's top is visible.
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, rounded, outlineEnabled, outlineColor, outlineWidth, y1, false);
	}

	/**
	 * Fills from {@code fillY1} to {@code y2}; draws the rounded frost outline only when
	 * {@code fillY1 <= y1} (the panel top is visible). Use when a panel is partially hidden behind another.
	 */
	public static void frostPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			CornerMask rounded,
			boolean outlineEnabled,
			int outlineColor,
			int outlineWidth,
			int fillY1,
			boolean openBottom) {
		frostPanel(gfx, x1, y1, x2, y2, radius, fillColor, rounded, outlineEnabled, outlineColor, outlineWidth,
				fillY1, openBottom, false);
	}

	public static void frostPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			CornerMask rounded,
			boolean outlineEnabled,
			int outlineColor,
			int outlineWidth,
			int fillY1,
			boolean openBottom,
			boolean openTop) {
		// Nothing is drawn when the visible part starts at or below the bottom edge.
		if (fillY1 >= y2) {
			return;
		}
		// drawY1 never rises above y1, so a fillY1 higher than the panel changes nothing.
		int drawY1 = Math.max(y1, fillY1);
		boolean partialTop = drawY1 > y1;
		// A fully exposed, closed panel with an outline is just a bordered panel.
		if (outlineEnabled && outlineColor != 0 && outlineWidth > 0 && !partialTop && !openBottom && !openTop) {
			panel(gfx, x1, y1, x2, y2, radius, fillColor, outlineColor, outlineWidth, rounded);
			return;
		}
		// The body is filled here only when it will not later be covered by the rounded outline
		// pair.
		if (partialTop || openTop || !outlineEnabled || outlineColor == 0 || outlineWidth <= 0) {
			fillRounded(gfx, x1, drawY1, x2, y2, radius, fillColor, rounded);
		}
		if (!outlineEnabled || outlineColor == 0 || outlineWidth <= 0) {
			return;
		}

		int t = outlineWidth;
		// With the top hidden or open, only straight side strips and an optional bottom strip are
		// drawn, since there are no top corners to round.
		if (partialTop || openTop) {
			gfx.method_25294(x1, drawY1, x1 + t, y2, outlineColor);
			gfx.method_25294(x2 - t, drawY1, x2, y2, outlineColor);
			if (!openBottom) {
				gfx.method_25294(x1 + t, y2 - t, x2 - t, y2, outlineColor);
			}
			return;
		}
		// Outline colour first, then the inset body over it, as panel does.
		fillRounded(gfx, x1, y1, x2, y2, radius, outlineColor, rounded);
		fillRounded(
				gfx,
				x1 + t,
				y1 + t,
				x2 - t,
				y2 - t,
				Math.max(0, radius - t),
				fillColor,
				rounded);
		// The body colour is painted over the bottom band, erasing the outline there so the panel
		// reads as open at the bottom.
		if (openBottom) {
			gfx.method_25294(x1 + t, y2 - t, x2 - t, y2, fillColor);
		}
	}

	public static void liquidGlassPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int baseFill,
			boolean blurAvailable) {
		liquidGlassPanel(gfx, x1, y1, x2, y2, radius, baseFill, blurAvailable, CornerMask.ALL);
	}

	public static void liquidGlassPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int baseFill,
			boolean blurAvailable,
			CornerMask rounded) {
		liquidGlassPanel(gfx, x1, y1, x2, y2, radius, baseFill, blurAvailable, rounded, y1, false);
	}

	/** Same exposure rules as {@link #frostPanel(class_332, int, int, int, int, int, int, CornerMask, boolean, int, int, int, boolean)}. */
	public static void liquidGlassPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int baseFill,
			boolean blurAvailable,
			CornerMask rounded,
			int fillY1,
			boolean openBottom) {
		liquidGlassPanel(gfx, x1, y1, x2, y2, radius, baseFill, blurAvailable, rounded, fillY1, openBottom, false);
	}

	public static void liquidGlassPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int baseFill,
			boolean blurAvailable,
			CornerMask rounded,
			int fillY1,
			boolean openBottom,
			boolean openTop) {
		if (fillY1 >= y2) {
			return;
		}
		int drawY1 = Math.max(y1, fillY1);
		boolean partialTop = drawY1 > y1;
		// When blur is available the fill keeps 55% of its alpha.
		int fill = blurAvailable ? blendAlpha(baseFill, 0.55f) : baseFill;
		fillRounded(gfx, x1, drawY1, x2, y2, radius, fill, rounded);
		// A hidden or open top gets one-pixel straight edges instead of the layered rings.
		if (partialTop || openTop) {
			gfx.method_25294(x1, drawY1, x1 + 1, y2, 0x38FFFFFF);
			gfx.method_25294(x2 - 1, drawY1, x2, y2, 0x38FFFFFF);
			if (!openBottom) {
				gfx.method_25294(x1, y2 - 1, x2, y2, 0x38FFFFFF);
			}
			return;
		}
		// A tint fill sits under three one-pixel rings, each inset by one more pixel; the
		// innermost ring is dropped for an open bottom.
		fillRounded(
				gfx,
				x1,
				y1,
				x2,
				y2,
				radius,
				0x0A8CB8E8,
				rounded);
		panel(gfx, x1, y1, x2, y2, radius, 0, 0x38FFFFFF, 1, rounded);
		panel(gfx, x1 + 1, y1 + 1, x2 - 1, y2 - 1, radius - 1, 0, 0x14FFFFFF, 1, rounded);
		if (!openBottom) {
			panel(gfx, x1 + 2, y1 + 2, x2 - 2, y2 - 2, radius - 2, 0, 0x08000020, 1, rounded);
		}
		// shadowH is a quarter of the height capped at 8, e.g. 5 for a 20-pixel panel and 8 for
		// 40; the strip is inset by the radius on each side so it stays clear of the corners.
		if (y2 - y1 > 8 && x2 - x1 > radius * 2 && !openBottom) {
			int shadowH = Math.min(8, (y2 - y1) / 4);
			gfx.method_25296(x1 + radius, y2 - shadowH, x2 - radius, y2, 0x00000000, 0x30000000);
		}
	}

	/**
	 * Scales only the alpha byte and keeps the RGB; an alpha of 128 times 0.55 gives 70.4, which
	 * rounds to 70.
	 */
	private static int blendAlpha(int color, float factor) {
		int a = Math.round(((color >>> 24) & 0xFF) * factor);
		return (a << 24) | (color & 0x00FFFFFF);
	}

	/**
	 * Paints the solid rounded shape in whatever coordinate space is current; fillRounded calls it
	 * at four times scale.
	 */
	private static void fillRoundedRaw(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int color,
			CornerMask rounded) {
		int w = x2 - x1;
		int h = y2 - y1;
		// A zero radius collapses to one plain rectangle.
		int r = Math.max(0, Math.min(radius, Math.min(w, h) / 2));
		if (r <= 0) {
			gfx.method_25294(x1, y1, x2, y2, color);
			return;
		}

		boolean roundTop = rounded.topLeft() || rounded.topRight();
		boolean roundBottom = rounded.bottomLeft() || rounded.bottomRight();
		// Sides with no rounded corner get no inset, so the middle band covers their rows.
		int topInset = roundTop ? r : 0;
		int bottomInset = roundBottom ? r : 0;

		int cx1 = x1 + r;
		int cy1 = y1 + r;
		int cx2 = x2 - r;
		int cy2 = y2 - r;

		// When both sides are rounded and r is half the height, the middle band is empty and is
		// skipped.
		if (y1 + topInset < y2 - bottomInset) {
			gfx.method_25294(x1, y1 + topInset, x2, y2 - bottomInset, color);
		}

		if (roundTop) {
			for (int row = 0; row < r; row++) {
				int ytop = y1 + row;
				// Rows are measured at their centre from the corner circle's centre, which sits r
				// pixels in from each edge.
				double dy = cy1 - (ytop + 0.5);
				double maxDx = Math.sqrt(Math.max(0d, r * (double) r - dy * dy));
				// Adding 0.5 before the floor rounds to the nearest pixel, and the result is
				// clamped to the box; an unrounded corner keeps the full edge.
				int left = rounded.topLeft()
						? Math.max(x1, (int) Math.floor(cx1 - maxDx + 0.5))
						: x1;
				int right = rounded.topRight()
						? Math.min(x2 - 1, (int) Math.floor(cx2 + maxDx + 0.5))
						: x2 - 1;
				if (right >= left) {
					// right is inclusive, so the rectangle ends at right + 1.
					gfx.method_25294(left, ytop, right + 1, ytop + 1, color);
				}
			}
		}

		if (roundBottom) {
			for (int row = 0; row < r; row++) {
				// Bottom rows are counted upward from the last pixel row, y2 - 1.
				int ybot = y2 - row - 1;
				double dy = (ybot + 0.5) - cy2;
				double maxDx = Math.sqrt(Math.max(0d, r * (double) r - dy * dy));
				int left = rounded.bottomLeft()
						? Math.max(x1, (int) Math.floor(cx1 - maxDx + 0.5))
						: x1;
				int right = rounded.bottomRight()
						? Math.min(x2 - 1, (int) Math.floor(cx2 + maxDx + 0.5))
						: x2 - 1;
				if (right >= left) {
					gfx.method_25294(left, ybot, right + 1, ybot + 1, color);
				}
			}
		}
	}
}
