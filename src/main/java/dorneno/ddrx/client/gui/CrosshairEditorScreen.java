/*
 * Lets the user paint a crosshair on a square pixel grid. One char canvas is kept for each
 * supported resolution, loaded from the module config. A press of button 0 paints and button 1
 * erases. Dragging carries the stroke on, filling in the cells between mouse samples. Switching
 * resolution rebuilds the widgets and layout but keeps every canvas in memory. In this screen only
 * the Done button writes canvases and settings to cfg and saves them.
 */
package dorneno.ddrx.client.gui;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

/** Pixel grid editor for custom crosshairs, one canvas per supported grid resolution. */
@Environment(EnvType.CLIENT)
public final class CrosshairEditorScreen extends DorneNoScreen {
    private final class_437 parent;
    private final ModuleConfig cfg;
    /**
     * Canvases are keyed by grid size and indexed row-major as y * grid + x, with '1' marking a
     * painted cell.
     */
    private final Map<Integer, char[]> canvases = new HashMap<>();
    private int grid;
    /**
     * Grid origin and cell size in pixels, recomputed in method_25426.
     */
    private int left, top, cell;
    private boolean drawing;
    private char ink;
    /**
     * A value of -1 means no previous cell, so the next paint sets a single cell instead of a
     * line.
     */
    private int previousX = -1, previousY = -1;

    public CrosshairEditorScreen(class_437 parent, ModuleConfig cfg) {
        super(class_2561.method_43471("dorneno.crosshair.draw"));
        this.parent = parent;
        this.cfg = cfg;
        this.grid = CrosshairModule.gridSize(cfg);
        for (int n : CrosshairModule.GRID_RESOLUTIONS) canvases.put(n, CrosshairModule.loadCanvas(cfg, n));
    }

    @Override protected void method_25426() {
        super.method_25426();
        // Cells are sized so the grid fits within width minus 40 and height minus 116, with a
        // minimum of 1; a 427x240 screen with grid 16 gives min(387, 124) / 16 = 7, then left =
        // (427 - 112) / 2 = 157.
        cell = Math.max(1, Math.min(field_22789 - 40, field_22790 - 116) / grid);
        left = (field_22789 - grid * cell) / 2;
        top = 64;
        int x = field_22789 / 2 - 100;
        for (int n : CrosshairModule.GRID_RESOLUTIONS) {
            method_37063(new PillButton(x, 36, 64, 20, class_2561.method_43470(n + " × " + n),
                    () -> { grid = n; method_37067(); method_25426(); }).accent(grid == n));
            x += 68;
        }
        method_37063(new PillButton(field_22789 / 2 - 100, field_22790 - 34, 96, 20, class_2561.method_43471("dorneno.crosshair.clear"),
                () -> Arrays.fill(canvases.get(grid), '0')));
        method_37063(new PillButton(field_22789 / 2 + 4, field_22790 - 34, 96, 20, class_2561.method_43471("gui.done"), () -> {
            for (var entry : canvases.entrySet()) cfg.setExtra("pixels" + entry.getKey(), new String(entry.getValue()));
            cfg.setExtra("grid", grid);
            cfg.setExtra("preset", "CUSTOM");
            // customSize is raised to at least the grid size, with 24 as the default, and is never
            // lowered here.
            if (cfg.extraInt("customSize", 24) < grid) cfg.setExtra("customSize", grid);
            ConfigManager.save();
            method_25419();
        }).accent(true));
    }

    @Override protected void renderScreenContent(class_332 gfx, int mx, int my, float dt) {
        int size = grid * cell;
        PerformanceSurface.panel(gfx, left - 4, top - 4, left + size + 4, top + size + 4, 3,
                0xD019202B, 0x607C96AF, 1);
        char[] data = canvases.get(grid);
        // The cell at index grid/2 gets an outline; on an even grid such as 16 this is cell 8,
        // just right of and below the exact centre.
        int mid = grid / 2;
        for (int y = 0; y < grid; y++) for (int x = 0; x < grid; x++) {
            // Painted cells use the configured crosshair colour, opaque white by default; empty
            // cells alternate two dark shades as a checkerboard.
            int c = data[y * grid + x] == '1' ? cfg.textColor("crosshair", 0xFFFFFFFF)
                    : ((x + y) % 2 == 0 ? 0xFF303844 : 0xFF26303A);
            int x1 = left + x * cell, y1 = top + y * cell, x2 = left + (x + 1) * cell, y2 = top + (y + 1) * cell;
            gfx.method_25294(x1, y1, x2, y2, c);
            if (x == mid && y == mid) {
                gfx.method_25294(x1, y1, x2, y1 + 1, 0x66FFFFFF);
                gfx.method_25294(x1, y2 - 1, x2, y2, 0x66FFFFFF);
                gfx.method_25294(x1, y1, x1 + 1, y2, 0x66FFFFFF);
                gfx.method_25294(x2 - 1, y1, x2, y2, 0x66FFFFFF);
            } else if (cell >= 4) {
                gfx.method_25294(x1, y1, x2, y1 + 1, 0x18000000);
                gfx.method_25294(x1, y1, x1 + 1, y2, 0x18000000);
            }
        }
        gfx.method_27534(field_22793, class_2561.method_43471("dorneno.crosshair.hint"), field_22789 / 2,
                field_22790 - 48, 0xFFBBCBDA);
    }

    private boolean paint(double mx, double my) {
        // Floor instead of an int cast, so a point just left of the grid maps to -1 rather than 0;
        // for example, (left - 3) / 7 floors to -1.
        int x = (int) Math.floor((mx - left) / cell), y = (int) Math.floor((my - top) / cell);
        if (x < 0 || y < 0 || x >= grid || y >= grid) {
            // Leaving the grid breaks the stroke, so coming back in does not draw a line across
            // the gap.
            previousX = previousY = -1;
            return false;
        }
        if (previousX >= 0) {
            // Interpolate from the last painted cell so fast drags leave no gaps.
            int steps = Math.max(Math.abs(x - previousX), Math.abs(y - previousY));
            for (int i = 0; i <= steps; i++) {
                float t = steps == 0 ? 0 : (float) i / steps;
                int px = Math.round(previousX + (x - previousX) * t);
                int py = Math.round(previousY + (y - previousY) * t);
                canvases.get(grid)[py * grid + px] = ink;
            }
        } else canvases.get(grid)[y * grid + x] = ink;
        previousX = x; previousY = y;
        return true;
    }

    @Override public boolean method_25402(class_11909 e, boolean twice) {
        if (e.method_74245() == 0 || e.method_74245() == 1) {
            // Button 1 erases with '0' and button 0 paints '1'; the previous cell is reset so each
            // press starts a new stroke.
            ink = e.method_74245() == 1 ? '0' : '1';
            previousX = previousY = -1;
            // Drawing is turned on only when the press lands inside the grid, so a drag that
            // starts outside paints nothing.
            if (paint(e.comp_4798(), e.comp_4799())) { drawing = true; return true; }
        }
        return super.method_25402(e, twice);
    }

    @Override public boolean method_25403(class_11909 e, double dx, double dy) {
        if (drawing) { paint(e.comp_4798(), e.comp_4799()); return true; }
        return super.method_25403(e, dx, dy);
    }

    @Override
    public boolean method_25406(class_11909 e) {
        // Releasing ends the stroke and forgets the last cell.
        drawing = false;
        previousX = previousY = -1;
        return super.method_25406(e);
    }

    @Override public void method_25419() { closeToRevealed(parent); }
}
