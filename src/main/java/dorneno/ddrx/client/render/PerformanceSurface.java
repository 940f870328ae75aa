/*
 * Draws rounded rectangles from many plain rectangle fills via method_25294. inset follows a
 * circle of the clamped radius, and row paints one strip shortened by that inset. fill, gradient
 * and outline build on clampRadius, inset and row; uiPanel and panel stack fill and outline, and
 * modulePanel picks the radius and outline from a ModuleConfig. CornerMask decides for each corner
 * whether it is rounded or left square. The methods keep no state between calls.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.SurfaceDesign;

/**
 * CPU surfaces for the performance style: rounded rectangles rasterised row by row with plain
 * fills, gradients, outlines and panels. Never calls back into {@code GlassPanel}.
 */
@Environment(EnvType.CLIENT)
public final class PerformanceSurface {

    private PerformanceSurface() {
    }

    public static void fill(class_332 gfx, int x1, int y1, int x2, int y2, int radius, int color) {
        fill(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
    }

    public static void fill(class_332 gfx, int x1, int y1, int x2, int y2, int radius, int color, CornerMask mask) {
        // Empty or inverted rectangles, and colours with alpha 0, draw nothing.
        if (x2 <= x1 || y2 <= y1 || (color >>> 24) == 0) {
            return;
        }
        int r = clampRadius(radius, x1, y1, x2, y2);
        // A zero radius falls back to one plain fill.
        if (r == 0) {
            gfx.method_25294(x1, y1, x2, y2, color);
            return;
        }
        // The top r rows are one pixel high each and inset by the corner curve. Example with y1=0,
        // y2=10, r=3: rows 0 to 2 are drawn here, rows 3 to 6 in the middle block and rows 7 to 9
        // below.
        for (int y = y1; y < y1 + r; y++) {
            row(gfx, x1, x2, y, y + 1, inset(r, y - y1), mask.topLeft(), mask.topRight(), color);
        }
        // Skipped when the height is exactly 2r, where the top and bottom rows meet with nothing
        // between them.
        if (y2 - r > y1 + r) {
            gfx.method_25294(x1, y1 + r, x2, y2 - r, color);
        }
        // Bottom rows count their curve index from the bottom edge, so row y2-1 gets the outermost
        // inset.
        for (int y = Math.max(y1 + r, y2 - r); y < y2; y++) {
            row(gfx, x1, x2, y, y + 1, inset(r, y2 - 1 - y), mask.bottomLeft(), mask.bottomRight(), color);
        }
    }

    public static void gradient(class_332 gfx, int x1, int y1, int x2, int y2, int radius,
                                int start, int end, boolean horizontal, CornerMask mask) {
        gradient(gfx, x1, y1, x2, y2, radius, start, end, horizontal, false, mask);
    }

    public static void gradient(class_332 gfx, int x1, int y1, int x2, int y2, int radius,
                                int start, int end, boolean horizontal, boolean animated, CornerMask mask) {
        if (x2 <= x1 || y2 <= y1) {
            return;
        }
        // Identical endpoints without animation give one solid colour, so the cheaper fill is
        // used.
        if (start == end && !animated) {
            fill(gfx, x1, y1, x2, y2, radius, start, mask);
            return;
        }
        int r = clampRadius(radius, x1, y1, x2, y2);
        int w = x2 - x1;
        int h = y2 - y1;
        if (horizontal) {
            for (int x = x1; x < x2; x++) {
                // Each column samples its own colour: the first column gets t 0 and the last gets
                // t 1, while a one-pixel width gets 0 to avoid dividing by zero.
                int c = ColorUtil.gradientSample(start, end, w <= 1 ? 0f : (x - x1) / (float) (w - 1), animated);
                boolean left = x - x1 < r;
                boolean right = x2 - 1 - x < r;
                // Because clampRadius keeps 2r within the width, no column is both left and right.
                int in = left ? inset(r, x - x1) : right ? inset(r, x2 - 1 - x) : 0;
                // The inset shortens the column only at masked corners; unmasked corners stay
                // square.
                int top = y1 + ((left && mask.topLeft()) || (right && mask.topRight()) ? in : 0);
                int bottom = y2 - ((left && mask.bottomLeft()) || (right && mask.bottomRight()) ? in : 0);
                // Columns with no height left, or with a transparent sample, are skipped.
                if (bottom > top && (c >>> 24) != 0) {
                    gfx.method_25294(x, top, x + 1, bottom, c);
                }
            }
        } else {
            for (int y = y1; y < y2; y++) {
                // Vertical gradients sample per row with the same 0 to 1 mapping.
                int c = ColorUtil.gradientSample(start, end, h <= 1 ? 0f : (y - y1) / (float) (h - 1), animated);
                if (y - y1 < r) {
                    row(gfx, x1, x2, y, y + 1, inset(r, y - y1), mask.topLeft(), mask.topRight(), c);
                } else if (y2 - 1 - y < r) {
                    row(gfx, x1, x2, y, y + 1, inset(r, y2 - 1 - y), mask.bottomLeft(), mask.bottomRight(), c);
                } else if ((c >>> 24) != 0) {
                    gfx.method_25294(x1, y, x2, y + 1, c);
                }
            }
        }
    }

    /** Border of the rounded rectangle; each side can be left open. */
    public static void outline(class_332 gfx, int x1, int y1, int x2, int y2, int radius, int color, int thickness,
                               CornerMask mask, boolean top, boolean bottom, boolean left, boolean right) {
        if (x2 <= x1 || y2 <= y1 || thickness <= 0 || (color >>> 24) == 0) {
            return;
        }
        // The thickness is capped at half the smaller side so opposite edges do not cross.
        int t = Math.min(thickness, Math.min(x2 - x1, y2 - y1) / 2);
        int r = clampRadius(radius, x1, y1, x2, y2);
        // Straight edges stop r pixels short of each rounded corner, and the loop below draws the
        // arc there.
        if (top) {
            gfx.method_25294(x1 + (mask.topLeft() ? r : 0), y1, x2 - (mask.topRight() ? r : 0), y1 + t, color);
        }
        if (bottom) {
            gfx.method_25294(x1 + (mask.bottomLeft() ? r : 0), y2 - t, x2 - (mask.bottomRight() ? r : 0), y2, color);
        }
        if (left) {
            gfx.method_25294(x1, y1 + (mask.topLeft() ? r : 0), x1 + t, y2 - (mask.bottomLeft() ? r : 0), color);
        }
        if (right) {
            gfx.method_25294(x2 - t, y1 + (mask.topRight() ? r : 0), x2, y2 - (mask.bottomRight() ? r : 0), color);
        }
        // Each arc row runs inwards from the curve by span, which is at least the thickness and
        // widens where the curve jumps more than one pixel to the next row, keeping the arc
        // connected; it is capped at r to meet the straight edge. Example r=3, t=1: the insets are
        // 2, 1, 1, and the last row uses next 0, giving one-pixel segments at x1+2, x1+1 and x1+1.
        for (int i = 0; i < r; i++) {
            int in = inset(r, i);
            int next = i + 1 < r ? inset(r, i + 1) : 0;
            int span = Math.max(t, in - next);
            // A corner arc is drawn only when that corner is rounded and both sides meeting there
            // are enabled.
            if (mask.topLeft() && top && left) {
                gfx.method_25294(x1 + in, y1 + i, x1 + Math.min(r, in + span), y1 + i + 1, color);
            }
            if (mask.topRight() && top && right) {
                gfx.method_25294(x2 - Math.min(r, in + span), y1 + i, x2 - in, y1 + i + 1, color);
            }
            if (mask.bottomLeft() && bottom && left) {
                gfx.method_25294(x1 + in, y2 - i - 1, x1 + Math.min(r, in + span), y2 - i, color);
            }
            if (mask.bottomRight() && bottom && right) {
                gfx.method_25294(x2 - Math.min(r, in + span), y2 - i - 1, x2 - in, y2 - i, color);
            }
        }
    }

    public static void panel(class_332 gfx, int x1, int y1, int x2, int y2, int radius, int fill, int border, int borderWidth) {
        uiPanel(gfx, x1, y1, x2, y2, radius, fill, border, borderWidth, CornerMask.ALL);
    }

    /** Filled rounded panel with a border of {@code borderWidth} pixels. */
    public static void uiPanel(class_332 gfx, int x1, int y1, int x2, int y2, int radius, int fill, int border,
                               int borderWidth, CornerMask mask) {
        // The outline is drawn after the fill so it lies over the fill's edge pixels.
        fill(gfx, x1, y1, x2, y2, radius, fill, mask);
        outline(gfx, x1, y1, x2, y2, radius, border, borderWidth, mask, true, true, true, true);
    }

    /** Surface sheen over a panel of {@code fillColor}: a light top edge and a shaded bottom edge. */
    public static void texture(class_332 gfx, int x1, int y1, int x2, int y2, int fillColor) {
        // Panels smaller than 6 by 4 pixels, or with a transparent fill, get no sheen.
        if (x2 - x1 < 6 || y2 - y1 < 4 || (fillColor >>> 24) == 0) {
            return;
        }
        // The sheen alpha is a tenth of the fill's alpha but at least 8, for example 25 for an
        // opaque fill.
        int alpha = Math.max(8, (fillColor >>> 24) / 10);
        // A white line sits one pixel below the top and a black line two pixels above the bottom,
        // both inset 3 pixels from the sides.
        gfx.method_25294(x1 + 3, y1 + 1, x2 - 3, y1 + 2, alpha << 24 | 0xFFFFFF);
        gfx.method_25294(x1 + 3, y2 - 2, x2 - 3, y2 - 1, alpha << 24);
    }

    /** Rounded rectangle whose corners are cut in {@code step}-pixel stairs. */
    public static void fillStepped(class_332 gfx, int x1, int y1, int x2, int y2, int step, int color) {
        if (x2 <= x1 || y2 <= y1 || (color >>> 24) == 0) {
            return;
        }
        // The step is clamped to 0 up to half the smaller side; 0 gives a plain rectangle.
        int s = Math.max(0, Math.min(step, Math.min(x2 - x1, y2 - y1) / 2));
        if (s == 0) {
            gfx.method_25294(x1, y1, x2, y2, color);
            return;
        }
        // The top and bottom bands are narrowed by s on each side while the middle spans the full
        // width, which cuts an s-by-s square out of every corner.
        gfx.method_25294(x1 + s, y1, x2 - s, y1 + s, color);
        gfx.method_25294(x1, y1 + s, x2, y2 - s, color);
        gfx.method_25294(x1 + s, y2 - s, x2 - s, y2, color);
    }

    /** A small panel in the module's own surface design (corners and outline). */
    public static void modulePanel(class_332 gfx, int x1, int y1, int x2, int y2, int color, ModuleConfig cfg) {
        SurfaceDesign design = SurfaceDesign.orDefault(cfg.surfaceDesign);
        // Only ROUNDED_PIXELS gets a 3-pixel radius; the other designs are square.
        int radius = design == SurfaceDesign.ROUNDED_PIXELS ? 3 : 0;
        fill(gfx, x1, y1, x2, y2, radius, color, CornerMask.ALL);
        // CLASSIC never gets an outline, and a thickness that rounds to 0 is dropped by outline
        // itself.
        if (design != SurfaceDesign.CLASSIC && cfg.outlineEnabled && cfg.outlineThickness > 0) {
            outline(gfx, x1, y1, x2, y2, radius, cfg.outlineColor, Math.round(cfg.outlineThickness), CornerMask.ALL,
                    true, true, true, true);
        }
    }

    private static int clampRadius(int radius, int x1, int y1, int x2, int y2) {
        // Negative radii become 0; for example, a 10 by 6 rectangle with radius 8 gets a radius of
        // 3.
        return Math.max(0, Math.min(radius, Math.min(x2 - x1, y2 - y1) / 2));
    }

    /** Horizontal inset of row {@code i} (0 = outermost) of a corner of radius {@code r}. */
    private static int inset(int r, int i) {
        // Measures from the centre of row i. Example r=3: row 0 has dy 2.5 and a circle half-width
        // of floor(1.66)=1, so its inset is 2; rows 1 and 2 get inset 1.
        double dy = r - (i + 0.5);
        return r - (int) Math.floor(Math.sqrt(Math.max(0d, r * (double) r - dy * dy)));
    }

    private static void row(class_332 gfx, int x1, int x2, int y, int yEnd, int in, boolean roundLeft, boolean roundRight, int color) {
        int left = x1 + (roundLeft ? in : 0);
        int right = x2 - (roundRight ? in : 0);
        // Skips the strip when the insets use up the whole width.
        if (right > left) {
            gfx.method_25294(left, y, right, yEnd, color);
        }
    }
}
