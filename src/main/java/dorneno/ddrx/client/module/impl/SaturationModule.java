/*
 * Draws saturation as gold pixel outlines around the hunger icons and previews what the held food
 * would add, with the preview pulsing in strength over time. The outline shapes are not
 * hand-drawn: the full hunger sprite texture is read once, shrunk to a 9x9 opaque mask, and the
 * empty pixels bordering that mask are recorded as packed offsets in static arrays. Those arrays
 * are built lazily on the first outline draw and kept until clearOutlineCache resets them. drawHud
 * is drawn against the right edge of the vanilla hunger bar and fills icons from right to left,
 * while the tooltip helpers draw the same rows from left to right and report their size through
 * tooltipWidth and tooltipHeight.
 */
package dorneno.ddrx.client.module.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_10799;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_4174;
import net.minecraft.class_9334;
import net.minecraft.class_9848;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

@Environment(EnvType.CLIENT)
public final class SaturationModule extends OverlayModule {

    /**
     * FOOD_FULL is also the texture the outline shapes are traced from.
     */
    private static final class_2960 FOOD_FULL = class_2960.method_60656("hud/food_full");
    private static final class_2960 FOOD_HALF = class_2960.method_60656("hud/food_half");
    private static final class_2960 FOOD_FULL_HUNGER = class_2960.method_60656("hud/food_full_hunger");
    private static final class_2960 FOOD_HALF_HUNGER = class_2960.method_60656("hud/food_half_hunger");

    /**
     * Icons are 9 px wide but placed 8 px apart, so neighbours share one column; a row of n icons
     * is therefore n*8+1 px wide.
     */
    private static final int ICON = 9;
    private static final int STRIDE = 8;

    private static final int GOLD = class_9848.method_61324(255, 218, 165, 32);
    private static final int GREEN = class_9848.method_61324(255, 92, 214, 108);

    /**
     * A shared empty array stands for "no outline", so drawing with it simply does nothing.
     */
    private static final int[] NONE = new int[0];

    private static int[] fullOutline = NONE;
    private static int[] halfOutline = NONE;
    /**
     * Shared by every caller; it stays true after a failed load, so a missing sprite is not
     * re-read every frame.
     */
    private static boolean outlinesLoaded;

    public SaturationModule() {
        super("saturation");
    }

    /** Drops the cached outline offsets so they are rebuilt on the next draw. */
    public static void clearOutlineCache() {
        outlinesLoaded = false;
        fullOutline = NONE;
        halfOutline = NONE;
    }

    /** No standalone layout; the bar is drawn aligned to the hunger bar by {@link #drawHud}. */
    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public boolean showsDetailPreview() {
        return true;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("Saturation");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("Yellow outlines on hunger icons, a held-food preview, and hunger/saturation icons on food tooltips.");
    }

    @Override
    public ModuleSize measure(class_327 f, ModuleConfig c) {
        // The size matches the render preview below: 90 px wide, the same as the offset render
        // uses for the right edge.
        return new ModuleSize(90, 12);
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, ModuleConfig c) {
        // The preview shows a fixed 12 hunger points (6 icons), extending leftward from x+90, with
        // 12 saturation outlined on top.
        drawHungerRow(g, x + 90, y, 12, 0xFFFFFFFF, false);
        drawSaturationOutlines(g, x + 90, y, 12.0f, 255);
    }

    /** Draws the saturation outlines and held-food preview over the hunger row whose right edge is at {@code right}. */
    public static void drawHud(class_332 g, int right, int y, class_1657 player) {
        float currentSat = player.method_7344().method_7589();
        int currentHunger = player.method_7344().method_7586();

        // Without a food item in either hand, only the current saturation outlines are drawn.
        FoodPreview preview = previewOf(player);

        drawSaturationOutlines(g, right, y, currentSat, 255);

        if (preview == null) return;

        // wave lies in 0..1, so the saturation gain's alpha swings between 80 and 230.
        float wave = pulse();

        if (preview.afterSaturation > currentSat) {
            int alpha = Math.round(80.0f + 150.0f * wave);
            drawSaturationGain(g, right, y, currentSat, preview.afterSaturation, alpha);
        }

        if (preview.hungerGain > 0) {
            // Food that exactly tops hunger up to 20 pulses green at alpha 70..200; any other gain
            // is a fainter white at 40..130.
            int alpha = preview.exactHungerFill
                ? Math.round(70.0f + 130.0f * wave)
                : Math.round(40.0f + 90.0f * wave);
            int color = preview.exactHungerFill ? withAlpha(GREEN, alpha) : class_9848.method_61324(alpha, 255, 255, 255);
            // Selects the hunger-effect sprite variants so the preview matches the bar it
            // overlays.
            boolean hungerEffect = player.method_6059(class_1294.field_5903);
            drawHungerGain(g, right, y, currentHunger, preview.afterHunger, color, hungerEffect);
        }
    }

    /** Draws the hunger + saturation icon rows for a hovered food. */
    public static void drawTooltip(class_332 g, int x, int y, int nutrition, float saturation) {
        int rowY = y;
        if (nutrition > 0) {
            // Tooltip rows grow rightward from x; the saturation row only moves down when a hunger
            // row sits above it.
            drawHungerRow(g, x, rowY, nutrition, 0xFFFFFFFF, true);
            rowY += ICON + 2;
        }
        if (saturation > 0.0f) {
            drawSaturationRow(g, x, rowY, saturation, 255);
        }
    }

    /** Tooltip width for the given icon rows, or 0 when no rows are shown. */
    public static int tooltipWidth(int nutrition, float saturation) {
        int icons = Math.max(
            nutrition > 0 ? iconCount(nutrition) : 0,
            saturation > 0.0f ? iconCount(saturation) : 0);
        // For example, nutrition 6 with saturation 14.4 gives max(3, 8) = 8 icons, so a width of
        // 65.
        return icons <= 0 ? 0 : icons * STRIDE + 1;
    }

    /** Tooltip height for the given icon rows (rows + spacing), or 0 when no rows are shown. */
    public static int tooltipHeight(int nutrition, float saturation) {
        int rows = (nutrition > 0 ? 1 : 0) + (saturation > 0.0f ? 1 : 0);
        // Two rows give 2*11-2 = 20: a 9 px row, a 2 px gap, then a second 9 px row.
        return rows == 0 ? 0 : rows * (ICON + 2) - 2;
    }

    public static boolean enabled() {
        // Reads the config on every call, so toggling the module takes effect without caching.
        return ConfigManager.get().moduleConfig("saturation").enabled;
    }

    public static class_4174 foodOf(class_1799 stack) {
        // Returns null for a null or empty stack; otherwise the stack's food component, which is
        // null when it has none.
        return stack == null || stack.method_7960() ? null : stack.method_58694(class_9334.field_50075);
    }

    private static FoodPreview previewOf(class_1657 player) {
        // The main hand wins; the off hand is only checked when the main hand holds no food.
        class_1799 held = player.method_6047();
        class_4174 food = foodOf(held);
        if (food == null) {
            held = player.method_6079();
            food = foodOf(held);
        }
        if (food == null) return null;

        int hunger = player.method_7344().method_7586();
        float sat = player.method_7344().method_7589();
        // Hides the preview at full hunger unless the food's comp_2493 flag is true.
        if (!food.comp_2493() && hunger >= 20) return null;

        int afterHunger = Math.min(20, hunger + food.comp_2491());
        // Saturation is capped at the new hunger level. For example, hunger 14, saturation 3 and
        // food giving 6 and 7.2 yield afterHunger 20 and afterSat 10.2; since remaining is 6, the
        // fill counts as exact.
        float afterSat = Math.min(afterHunger, sat + food.comp_2492());
        int remaining = 20 - hunger;
        boolean exact = remaining > 0 && food.comp_2491() == remaining;
        return new FoodPreview(afterHunger, afterSat, afterHunger - hunger, exact);
    }

    private static class_2960 hungerSprite(boolean full, boolean hungerEffect) {
        if (hungerEffect) {
            return full ? FOOD_FULL_HUNGER : FOOD_HALF_HUNGER;
        }
        return full ? FOOD_FULL : FOOD_HALF;
    }

    private static float pulse() {
        double wave = Math.sin(System.currentTimeMillis() / 180.0);
        return (float) (0.5 + 0.5 * wave);
    }

    /**
     * Works in two-point cells from the right: for before 13 and after 16, cell 6 goes 1 to 2 and
     * cell 7 goes 0 to 2, so both are drawn as full icons, while cell 5 is already 2 and is
     * skipped.
     */
    private static void drawHungerGain(class_332 g, int right, int y, int before, int after,
                                        int tint, boolean hungerEffect) {
        for (int i = 0; i < 10; i++) {
            int beforePts = Math.clamp(before - i * 2, 0, 2);
            int afterPts = Math.clamp(after - i * 2, 0, 2);
            if (afterPts <= beforePts) continue;
            int x = right - i * STRIDE - ICON;
            blitIcon(g, hungerSprite(afterPts >= 2, hungerEffect), x, y, tint);
        }
    }

    private static void drawSaturationOutlines(class_332 g, int right, int y, float saturation, int alpha) {
        float value = Math.clamp(saturation, 0.0f, 20.0f);
        int color = withAlpha(GOLD, alpha);
        for (int i = 0; i < 10; i++) {
            // Each cell covers two saturation points: with saturation 5, cells 0 and 1 are full,
            // cell 2 is 0.5 and gets a half outline, and later cells are skipped.
            float amount = Math.clamp((value - i * 2) / 2.0f, 0.0f, 1.0f);
            if (amount == 0.0f) continue;
            drawOutline(g, amount >= 1.0f, right - i * STRIDE - ICON, y, color);
        }
    }

    private static void drawSaturationGain(class_332 g, int right, int y, float before, float after, int alpha) {
        int color = withAlpha(GOLD, alpha);
        for (int i = 0; i < 10; i++) {
            float beforeAmt = Math.clamp((before - i * 2) / 2.0f, 0.0f, 1.0f);
            float afterAmt = Math.clamp((after - i * 2) / 2.0f, 0.0f, 1.0f);
            // Only cells that gain are drawn; a cell rising from half to full gets the full
            // outline over the existing half one.
            if (afterAmt <= beforeAmt) continue;
            drawOutline(g, afterAmt >= 1.0f, right - i * STRIDE - ICON, y, color);
        }
    }

    private static void drawSaturationRow(class_332 g, int x, int y, float saturation, int alpha) {
        float value = Math.clamp(saturation, 0.0f, 20.0f);
        int color = withAlpha(GOLD, alpha);
        int icons = iconCount(value);
        for (int i = 0; i < icons; i++) {
            float amount = Math.clamp((value - i * 2) / 2.0f, 0.0f, 1.0f);
            // Every counted cell is drawn, since iconCount rounds up and so the last cell has a
            // non-zero amount.
            drawOutline(g, amount >= 1.0f, x + i * STRIDE, y, color);
        }
    }

    private static void drawHungerRow(class_332 g, int x, int y, int nutrition, int tint, boolean leftToRight) {
        int points = Math.clamp(nutrition, 0, 20);
        int icons = iconCount(points);
        for (int i = 0; i < icons; i++) {
            // This is always at least 1, because the icon count is rounded up; an odd total such
            // as 5 ends on a half icon.
            int remaining = points - i * 2;
            // When drawn right-to-left, x is the right edge, as in drawHud.
            int px = leftToRight ? x + i * STRIDE : x - i * STRIDE - ICON;
            blitIcon(g, hungerSprite(remaining >= 2, false), px, y, tint);
        }
    }

    private static int iconCount(float points) {
        // Rounds up so half points still get an icon: 7.5 points gives 4, and anything above 20 is
        // capped at 10.
        return Math.clamp((int) Math.ceil(Math.clamp(points, 0.0f, 20.0f) / 2.0f), 0, 10);
    }

    private static void blitIcon(class_332 g, class_2960 sprite, int x, int y, int color) {
        g.method_52707(class_10799.field_56883, sprite, x, y, ICON, ICON, color);
    }

    /**
     * Keeps the red, green and blue channels and replaces only alpha, clamped to 0..255.
     */
    private static int withAlpha(int color, int alpha) {
        return class_9848.method_61324(Math.clamp(alpha, 0, 255), class_9848.method_61327(color),
            class_9848.method_61329(color), class_9848.method_61331(color));
    }

    private static void drawOutline(class_332 g, boolean full, int x, int y, int color) {
        ensureOutlines();
        int[] pts = full ? fullOutline : halfOutline;
        for (int packed : pts) {
            // Stored coordinates are shifted by +1 for the padded grid; subtracting 1 puts a left
            // padding pixel at x-1, just outside the icon.
            int ox = (packed >>> 8) - 1;
            int oy = (packed & 0xFF) - 1;
            g.method_25294(x + ox, y + oy, x + ox + 1, y + oy + 1, color);
        }
    }

    private static void ensureOutlines() {
        if (outlinesLoaded) return;
        // Set before loading so a failure leaves both outlines empty rather than retrying.
        outlinesLoaded = true;

        boolean[][] opaque = loadOpaque(FOOD_FULL);
        if (opaque == null) {
            fullOutline = NONE;
            halfOutline = NONE;
            return;
        }
        fullOutline = traceOuterPixels(opaque);
        halfOutline = openHalfOutline(opaque, fullOutline);
    }

    private static boolean[][] loadOpaque(class_2960 sprite) {
        // Maps a sprite id such as hud/food_full to textures/gui/sprites/hud/food_full.png in the
        // same namespace.
        class_2960 texture = class_2960.method_60655(
            sprite.method_12836(),
            "textures/gui/sprites/" + sprite.method_12832() + ".png");
        Optional<class_3298> resource = class_310.method_1551().method_1478().method_14486(texture);
        if (resource.isEmpty()) {
            DorneNo.LOGGER.warn("[DorneNo] Missing hunger sprite {} for saturation outline", texture);
            return null;
        }
        // Both the stream and the image are closed here; any read or decode error is logged and
        // turns into null, which means no outlines.
        try (InputStream in = resource.get().method_14482(); class_1011 img = class_1011.method_4309(in)) {
            return downsampleOpaque(img);
        } catch (IOException | RuntimeException e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read hunger sprite {} for saturation outline", texture, e);
            return null;
        }
    }

    private static boolean[][] downsampleOpaque(class_1011 img) {
        boolean[][] opaque = new boolean[ICON][ICON];
        int width = img.method_4307();
        int height = img.method_4323();
        // An image with no width or height leaves the mask all false, so no outline is traced.
        if (width <= 0 || height <= 0) return opaque;
        for (int y = 0; y < ICON; y++) {
            int y0 = y * height / ICON;
            // Each mask cell spans at least one source row, so images smaller than 9 px reuse rows
            // instead of giving empty ranges; an 18 px image maps cell y to rows 2y and 2y+1.
            int y1 = Math.max(y0 + 1, (y + 1) * height / ICON);
            for (int x = 0; x < ICON; x++) {
                int x0 = x * width / ICON;
                int x1 = Math.max(x0 + 1, (x + 1) * width / ICON);
                // A cell is opaque if any pixel in its block is, so thin details survive the
                // shrink.
                opaque[y][x] = anyOpaque(img, x0, y0, x1, y1);
            }
        }
        return opaque;
    }

    private static boolean anyOpaque(class_1011 img, int x0, int y0, int x1, int y1) {
        int width = img.method_4307();
        int height = img.method_4323();
        for (int y = y0; y < y1 && y < height; y++) {
            for (int x = x0; x < x1 && x < width; x++) {
                if (pixelOpaque(img, x, y)) return true;
            }
        }
        return false;
    }

    /** Alpha is the high byte. */
    private static boolean pixelOpaque(class_1011 img, int x, int y) {
        return (img.method_61940(x, y) >>> 24) != 0;
    }

    /**
     * Builds the outline of a half-filled cell: traces the part of the shape from the split column
     * rightward and keeps only the pixels that also lie on the full-shape outline, so the seam
     * at the split stays open.
     */
    private static int[] openHalfOutline(boolean[][] full, int[] fullRing) {
        int splitX = splitColumn(full);
        boolean[][] right = new boolean[ICON][ICON];
        for (int y = 0; y < ICON; y++) {
            for (int x = 0; x < ICON; x++) {
                right[y][x] = full[y][x] && x >= splitX;
            }
        }

        // An 11x11 lookup over the padded coordinates 0..10, indexed y*11+x, marks which pixels
        // belong to the full outline.
        boolean[] ring = new boolean[11 * 11];
        for (int packed : fullRing) {
            int x = packed >>> 8;
            int y = packed & 0xFF;
            ring[y * 11 + x] = true;
        }

        // Tracing the right half alone would also produce pixels along the cut edge; keeping only
        // pixels shared with the full outline drops them.
        int[] halfRing = traceOuterPixels(right);
        int[] pts = new int[halfRing.length];
        int n = 0;
        for (int packed : halfRing) {
            int x = packed >>> 8;
            int y = packed & 0xFF;
            if (ring[y * 11 + x]) {
                pts[n++] = packed;
            }
        }
        return n == 0 ? NONE : Arrays.copyOf(pts, n);
    }

    /** The column in the middle of the shape's opaque extent, or the cell center if it is empty. */
    private static int splitColumn(boolean[][] opaque) {
        int minX = ICON;
        int maxX = -1;
        for (int y = 0; y < ICON; y++) {
            for (int x = 0; x < ICON; x++) {
                if (opaque[y][x]) {
                    minX = Math.min(minX, x);
                    maxX = Math.max(maxX, x);
                }
            }
        }
        if (maxX < minX) return ICON / 2;
        // For opaque columns 1 through 7, this gives 1 + 7/2 = 4, so columns 4 to 8 form the right
        // half.
        return minX + (maxX - minX + 1) / 2;
    }

    /** Empty pixels of the 11x11 padded grid that touch the opaque shape, packed as {@code (x+1)<<8|(y+1)}. */
    private static int[] traceOuterPixels(boolean[][] opaque) {
        int[] pts = new int[11 * 11];
        int n = 0;
        // Scans one pixel beyond each side, so the outline can sit outside the 9x9 icon; that
        // makes at most 121 points.
        for (int y = -1; y <= ICON; y++) {
            for (int x = -1; x <= ICON; x++) {
                if (solid(opaque, x, y)) continue;
                // Uses four-way adjacency, so pixels touching the shape only at a corner are left
                // out.
                if (!touchesOpaque(opaque, x, y)) continue;
                // For example, the pixel at x -1, y 3 packs as (0<<8)|4.
                pts[n++] = ((x + 1) << 8) | (y + 1);
            }
        }
        return n == 0 ? NONE : Arrays.copyOf(pts, n);
    }

    private static boolean touchesOpaque(boolean[][] opaque, int x, int y) {
        return solid(opaque, x - 1, y) || solid(opaque, x + 1, y)
            || solid(opaque, x, y - 1) || solid(opaque, x, y + 1);
    }

    private static boolean solid(boolean[][] opaque, int x, int y) {
        // Anything outside the 9x9 mask counts as empty, which lets the padding ring be traced.
        return x >= 0 && y >= 0 && x < ICON && y < ICON && opaque[y][x];
    }

    @Environment(EnvType.CLIENT)
    private record FoodPreview(int afterHunger, float afterSaturation, int hungerGain, boolean exactHungerFill) {}
}
