/*
 * Draws a configurable crosshair overlay, either as a fixed shape built from thickness, length and
 * gap, or from a square grid of on/off cells stored as strings in the module config. measure sizes
 * the overlay box, and render centres drawForHud inside it; drawForHud re-reads and clamps every
 * setting on each call. The settings rows write config extras directly through their callbacks,
 * and the draw button opens the editor screen on the same config object. Custom canvases are
 * stored per resolution under "pixels" plus the grid size, and older even-sized grids are expanded
 * when loaded.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.CrosshairEditorScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Renders a configurable crosshair: several shape presets or a custom pixel
 * drawing, plus colour, thickness, length, gap and an optional centre dot.
 * The module is not positionable.
 */
@Environment(EnvType.CLIENT)
public final class CrosshairModule extends OverlayModule {

    /**
     * cyclePreset steps through this list in this order, wrapping at both ends.
     */
    private static final List<String> PRESETS = List.of("CROSS", "DOT", "CIRCLE", "T", "DIAGONAL", "SQUARE", "CUSTOM");
    /**
     * The odd sizes give each canvas a single centre cell; they are the same values gridSize
     * returns.
     */
    public static final int[] GRID_RESOLUTIONS = {17, 33, 65};
    /**
     * These bounds are used both by the clamp in pixelScale and by the custom size slider.
     */
    private static final int MIN_CUSTOM_SIZE = 8;
    private static final int MAX_CUSTOM_SIZE = 260;

    public CrosshairModule() {
        super("crosshair");
    }

    @Override
    public boolean isPositionable() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.crosshair.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.crosshair.description");
    }

    @Override
    public ModuleAvailability availability() {
        // The module reports itself unavailable whenever the crosshair hook compat layer says the
        // running game is not supported.
        if (!CrosshairHookCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(new ColorSlot(
            "crosshair",
            class_2561.method_43471("dorneno.module.crosshair.color"),
            0xFFFFFFFF
        ));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // A custom canvas is measured by its drawn size, so the box grows with the grid resolution
        // and the pixel scale.
        if ("CUSTOM".equals(cfg.extraString("preset", "CROSS"))) {
            int size = customDrawSize(cfg);
            return new ModuleSize(size, size);
        }
        int length = Math.clamp(cfg.extraInt("length", 10), 2, 30);
        int gap = cfg.extraInt("gap", 2);
        // With length 10 and gap 2, span is 12 and dim is 30: an arm on each side of the centre
        // plus a 6 pixel margin.
        int span = length + gap;
        int dim = span * 2 + 6;
        return new ModuleSize(dim, dim);
    }

    @Override
    public void render(class_332 ctx, class_327 font, int x, int y, ModuleConfig cfg) {
        ModuleSize size = measure(font, cfg);
        // Integer halving places the centre 15 pixels in for a 30 pixel box.
        drawForHud(ctx, x + size.width() / 2, y + size.height() / 2, cfg);
    }

    /** Draws the crosshair centred on (cx, cy). */
    public static void drawForHud(class_332 ctx, int cx, int cy, ModuleConfig cfg) {
        int color = cfg.textColor("crosshair", 0xFFFFFFFF);
        int thickness = Math.clamp(cfg.extraInt("thickness", 2), 1, 6);
        int length = Math.clamp(cfg.extraInt("length", 10), 2, 30);
        int gap = Math.clamp(cfg.extraInt("gap", 2), 0, 14);
        String preset = cfg.extraString("preset", "CROSS");

        // The custom canvas returns early, so the centre dot and the shape presets never draw over
        // it.
        if ("CUSTOM".equals(preset)) {
            int grid = gridSize(cfg);
            char[] pixels = loadCanvas(cfg, grid);
            // With grid 17 and customSize 24, each cell is 1 pixel, total is 17 and the origin is
            // cx - 8; each '1' cell fills a pixel-by-pixel square.
            int pixel = pixelScale(cfg, grid);
            int total = pixel * grid;
            int originX = cx - total / 2;
            int originY = cy - total / 2;
            for (int row = 0; row < grid; row++) {
                for (int col = 0; col < grid; col++) {
                    if (pixels[row * grid + col] == '1') {
                        int x1 = originX + col * pixel;
                        int y1 = originY + row * pixel;
                        ctx.method_25294(x1, y1, x1 + pixel, y1 + pixel, color);
                    }
                }
            }
            return;
        }

        // The dot is offset by d / 2 so it straddles the centre; with d = 3 it covers cx - 1
        // through cx + 1.
        if (cfg.extraBoolean("centerDot", false)) {
            int d = Math.clamp(cfg.extraInt("dotSize", 2), 1, 6);
            ctx.method_25294(cx - d / 2, cy - d / 2, cx - d / 2 + d, cy - d / 2 + d, color);
        }

        switch (preset) {
            case "DIAGONAL" -> {
                // Each step i stamps a thickness square at all four diagonal offsets; with gap 2
                // and length 10, i runs from 2 to 11, giving 40 squares.
                for (int i = gap; i < gap + length; i++) {
                    for (int dx : new int[] {-1, 1}) {
                        for (int dy : new int[] {-1, 1}) {
                            ctx.method_25294(
                                cx + dx * i - thickness / 2, cy + dy * i - thickness / 2,
                                cx + dx * i - thickness / 2 + thickness, cy + dy * i - thickness / 2 + thickness,
                                color
                            );
                        }
                    }
                }
            }
            case "SQUARE" -> {
                // The outline spans cx - d to cx + d inclusive, hence the +1 on the right and
                // bottom edges; the side bars start and end inside the top and bottom bars, so the
                // corners are painted once.
                int d = length + gap;
                ctx.method_25294(cx - d, cy - d, cx + d + 1, cy - d + thickness, color);
                ctx.method_25294(cx - d, cy + d - thickness + 1, cx + d + 1, cy + d + 1, color);
                ctx.method_25294(cx - d, cy - d + thickness, cx - d + thickness, cy + d - thickness + 1, color);
                ctx.method_25294(cx + d - thickness + 1, cy - d + thickness, cx + d + 1, cy + d - thickness + 1, color);
            }
            case "DOT" -> {
                // With length 10 the radius is 3, giving a filled 7 by 7 square.
                int radius = Math.max(1, length / 3);
                ctx.method_25294(cx - radius, cy - radius, cx + radius + 1, cy + radius + 1, color);
            }
            case "CIRCLE" -> drawCircle(ctx, cx, cy, Math.max(2, length / 2), thickness, color);
            // This branch handles CROSS, T and any preset string that matches no other case.
            default -> {
                int half = Math.max(0, thickness / 2);
                // horizontal arms; the "T" preset leaves out the upper vertical arm
                ctx.method_25294(cx - gap - length, cy - half, cx - gap, cy - half + thickness, color);
                ctx.method_25294(cx + gap, cy - half, cx + gap + length, cy - half + thickness, color);
                if (!"T".equals(preset)) {
                    ctx.method_25294(cx - half, cy - gap - length, cx - half + thickness, cy - gap, color);
                }
                ctx.method_25294(cx - half, cy + gap, cx - half + thickness, cy + gap + length, color);
            }
        }
    }

    private static void drawCircle(class_332 ctx, int cx, int cy, int radius, int thickness, int color) {
        // The step count never falls below 24 and grows by 4 per radius unit, so the stamped
        // squares stay close together; radius 5 gives 24 steps and radius 15 gives 60.
        int steps = Math.max(24, radius * 4);
        int half = thickness / 2;
        for (int i = 0; i < steps; i++) {
            double angle = Math.PI * 2 * i / steps;
            int px = cx + (int) Math.round(Math.cos(angle) * radius);
            int py = cy + (int) Math.round(Math.sin(angle) * radius);
            ctx.method_25294(px - half, py - half, px - half + thickness, py - half + thickness, color);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        {
            // y is read once so that the label and the toggle, which is right-aligned in the row,
            // share the same row.
            int y = host.nextRowY();
            host.label(class_2561.method_43471("dorneno.crosshair.center_dot"), y);
            host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(), y, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("centerDot", false), v -> cfg.setExtra("centerDot", v.booleanValue())
            ));
        }
        // Slider values arrive as doubles and are truncated to ints before they are stored.
        host.addRow(new GlassSlider(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(), 1.0, 6.0, 1.0,
            cfg.extraInt("dotSize", 2),
            v -> class_2561.method_43469("dorneno.crosshair.dot_size", v.intValue()),
            value -> cfg.setExtra("dotSize", (int) value)
        ));
        host.addRow(new PillButton(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            class_2561.method_43471("dorneno.crosshair.draw"),
            () -> {
                class_310 client = class_310.method_1551();
                // The editor receives the client's field_1755 and the same cfg instance, so it
                // works on this module's config object directly.
                client.method_1507(new CrosshairEditorScreen(client.field_1755, cfg));
            }
        ));
        // The grid size is read once while the rows are built and is captured by both lambdas
        // below.
        int grid = gridSize(cfg);
        // The label and the stored value both snap to a multiple of the grid: 40 with grid 17
        // becomes 34, and 8 becomes 17.
        host.addRow(new GlassSlider(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            MIN_CUSTOM_SIZE, MAX_CUSTOM_SIZE, 1.0, cfg.extraInt("customSize", 24),
            v -> class_2561.method_43469("dorneno.crosshair.custom_size", snappedCustomSize(v, grid)),
            value -> cfg.setExtra("customSize", snappedCustomSize(value, grid))
        ));
        // The label supplier re-reads the preset on each call; the first action steps forward by
        // one and the second steps back by one.
        host.addRow(new ValueStepper(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            () -> presetLabel(cfg.extraString("preset", "CROSS")),
            () -> cyclePreset(cfg, 1),
            () -> cyclePreset(cfg, -1)
        ));
        host.addRow(new GlassSlider(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(), 1.0, 6.0, 1.0,
            cfg.extraInt("thickness", 2),
            v -> class_2561.method_43469("dorneno.module.crosshair.thickness", v.intValue()),
            value -> cfg.setExtra("thickness", (int) value)
        ));
        host.addRow(new GlassSlider(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(), 2.0, 30.0, 1.0,
            cfg.extraInt("length", 10),
            v -> class_2561.method_43469("dorneno.module.crosshair.length", v.intValue()),
            value -> cfg.setExtra("length", (int) value)
        ));
        host.addRow(new GlassSlider(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(), 0.0, 14.0, 1.0,
            cfg.extraInt("gap", 2),
            v -> class_2561.method_43469("dorneno.module.crosshair.gap", v.intValue()),
            value -> cfg.setExtra("gap", (int) value)
        ));
    }

    /** Returns the canvas resolution; legacy even values map to the next odd size. */
    public static int gridSize(ModuleConfig cfg) {
        // Any unrecognised value falls back to the 17 cell grid.
        return switch (cfg.extraInt("grid", 17)) {
            case 16, 17 -> 17;
            case 32, 33 -> 33;
            case 64, 65 -> 65;
            default -> 17;
        };
    }

    /** Drawn size in pixels of the custom canvas. */
    public static int customDrawSize(ModuleConfig cfg) {
        int grid = gridSize(cfg);
        // For grid 33 and customSize 100 the scale is 3, so the canvas is drawn 99 pixels wide.
        return pixelScale(cfg, grid) * grid;
    }

    public static int pixelScale(ModuleConfig cfg, int grid) {
        int size = Math.clamp(cfg.extraInt("customSize", 24), MIN_CUSTOM_SIZE, MAX_CUSTOM_SIZE);
        // The scale is at least 1, so a 65 cell grid with customSize 24 still draws 65 pixels
        // wide.
        return Math.max(1, size / grid);
    }

    /** Snaps to a multiple of the grid so the drawing stays pixel-aligned. */
    private static int snappedCustomSize(double value, int grid) {
        // The value is truncated and then divided, and the result is at least one grid width.
        return Math.max(1, (int) value / grid) * grid;
    }

    /**
     * Loads pixels for the requested resolution. Each resolution keeps its own
     * data. Older even-sized data is upgraded by inserting an empty centre row
     * and column.
     */
    public static char[] loadCanvas(ModuleConfig cfg, int grid) {
        char[] data = blankCanvas(grid);
        // Only '1' characters from the saved string are copied; a shorter string leaves the
        // remaining cells '0', and characters past the canvas length are ignored.
        String saved = cfg.extraString("pixels" + grid, "");
        if (!saved.isEmpty()) {
            copyPixels(saved, data);
            return data;
        }
        // Legacy data is tried only when the current resolution has no saved data; grid 17 looks
        // under "pixels16".
        int even = grid - 1;
        String legacy = cfg.extraString("pixels" + even, "");
        // The size check keeps lookups to the three legacy even sizes, so a different grid value
        // cannot trigger an upgrade from an odd key.
        if (!legacy.isEmpty() && (even == 16 || even == 32 || even == 64)) {
            char[] old = blankCanvas(even);
            copyPixels(legacy, old);
            return expandEvenCanvas(old, even);
        }
        return data;
    }

    private static char[] blankCanvas(int n) {
        char[] data = new char[n * n];
        Arrays.fill(data, '0');
        return data;
    }

    private static void copyPixels(String saved, char[] data) {
        // Taking the minimum keeps both the string reads and the array writes in bounds.
        int n = Math.min(data.length, saved.length());
        for (int i = 0; i < n; i++) {
            if (saved.charAt(i) == '1') {
                data[i] = '1';
            }
        }
    }

    private static char[] expandEvenCanvas(char[] even, int evenN) {
        int oddN = evenN + 1;
        char[] odd = blankCanvas(oddN);
        // For evenN 16, mid is 8: rows and columns 0 to 7 stay in place, 8 to 15 move to 9 to 16,
        // and row and column 8 are left empty as the centre line.
        int mid = evenN / 2;
        for (int y = 0; y < evenN; y++) {
            int ny = y >= mid ? y + 1 : y;
            for (int x = 0; x < evenN; x++) {
                int nx = x >= mid ? x + 1 : x;
                odd[ny * oddN + nx] = even[y * evenN + x];
            }
        }
        return odd;
    }

    private static void cyclePreset(ModuleConfig cfg, int direction) {
        // An unknown preset gives index -1, so stepping forward lands on CROSS and stepping back
        // lands on SQUARE, since floorMod(-2, 7) is 5.
        int index = PRESETS.indexOf(cfg.extraString("preset", "CROSS"));
        int next = Math.floorMod(index + direction, PRESETS.size());
        cfg.setExtra("preset", PRESETS.get(next));
    }

    private static class_2561 presetLabel(String preset) {
        // The preset name is lower-cased with Locale.ROOT so that the translation key does not
        // depend on the default locale's casing rules.
        return class_2561.method_43471("dorneno.module.crosshair.preset").method_27693(": ").method_10852(
            class_2561.method_43471("dorneno.module.crosshair.preset." + preset.toLowerCase(Locale.ROOT))
        );
    }
}
