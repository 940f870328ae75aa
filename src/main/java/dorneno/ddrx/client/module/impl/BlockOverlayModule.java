/*
 * Drives a block-outline module: availability comes from BlockOutlineCompats, four color slots are
 * declared, a square preview is drawn from the config, and the detail screen gets outline and
 * surface settings rows. The preview and the settings read and write the same ModuleConfig keys:
 * "outlineMode" and "wallMode", "lineWidth", "showWalls", and the colors stored under each slot
 * name. Mode values step through a fixed list of four, and any other stored value counts as SOLID.
 * Changing a mode or the wall toggle rebuilds the open detail screen's rows, because those values
 * decide which rows exist.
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

import dorneno.ddrx.client.compat.outline.BlockOutlineCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.BlockOverlayColors;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/** Colors the block outline, optionally with wall rendering. */
@Environment(EnvType.CLIENT)
public final class BlockOverlayModule extends OverlayModule {
    /**
     * The order sets the cycle used by cycleMode, and each entry lowercased forms the end of a
     * mode label key.
     */
    private static final String[] COLOR_MODES = {"SOLID", "GRADIENT", "ANIMATED", "CHROMA"};

    public BlockOverlayModule() { super("block_overlay"); }

    @Override public boolean showsDetailPreview() { return true; }
    @Override public boolean isHudElement() { return false; }
    @Override public boolean showsColorSlotsInDetail() { return false; }

    @Override
    public class_2561 displayName() { return class_2561.method_43471("dorneno.module.block_overlay.name"); }

    @Override
    public class_2561 description() { return class_2561.method_43471("dorneno.module.block_overlay.description"); }

    @Override
    public ModuleAvailability availability() {
        // The module is offered only when BlockOutlineCompats reports support, and that check's
        // reason is passed through unchanged.
        if (!BlockOutlineCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(BlockOutlineCompats.get().unavailableReason());
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        // The wall defaults carry a 0x40 top byte where the outline defaults carry 0xFF. The wall
        // slots also pass true as the fourth argument.
        return List.of(
                new ColorSlot("outline", class_2561.method_43471("dorneno.module.block_overlay.outline_color"), 0xFFFFFFFF),
                new ColorSlot("outline_end", class_2561.method_43471("dorneno.module.block_overlay.outline_end_color"), 0xFFB991FF),
                new ColorSlot("wall", class_2561.method_43471("dorneno.module.block_overlay.wall_color"), 0x40FFFFFF, true),
                new ColorSlot("wall_end", class_2561.method_43471("dorneno.module.block_overlay.wall_end_color"), 0x408AABFF, true)
        );
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig config) { return new ModuleSize(80, 80); }

    @Override
    public void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig config) {
        // The 56-pixel square sits 12 pixels inside the 80 by 80 size that measure reports,
        // leaving 12 on each side.
        int preview = 56;
        int px = x + 12;
        int py = y + 12;
        for (int i = 0; i < preview; i++) {
            // t runs from 0 for the top row up to 55/56 for the bottom row, and is used to pick a
            // color per row.
            float t = (float) i / preview;
            if (config.extraBoolean("showWalls", false)) {
                graphics.method_25294(px, py + i, px + preview, py + i + 1,
                        BlockOverlayColors.color(config, "wall", t));
            }
            int color = BlockOverlayColors.color(config, "outline", t);
            // The stored width is clamped to 1..5 before drawing, so an out-of-range config value
            // cannot draw bars wider than the slider allows.
            int lineWidth = Math.clamp(config.extraInt("lineWidth", 2), 1, 5);
            // With width 2, rows 0, 1, 54 and 55 span the full square, while rows 2 to 53 draw
            // only a 2-pixel strip at each side. This produces a hollow frame drawn over the
            // optional wall fill.
            if (i < lineWidth || i >= preview - lineWidth) {
                graphics.method_25294(px, py + i, px + preview, py + i + 1, color);
            } else {
                graphics.method_25294(px, py + i, px + lineWidth, py + i + 1, color);
                graphics.method_25294(px + preview - lineWidth, py + i, px + preview, py + i + 1, color);
            }
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig config) {
        host.section(class_2561.method_43471("dorneno.module.block_overlay.section.outline"));
        addColorModeRow(host, config, "outlineMode");
        // The fallback colors here repeat the defaults in colorSlots, so a change to one should be
        // mirrored in the other.
        host.addColorRow(class_2561.method_43471("dorneno.module.block_overlay.color"),
                config.textColor("outline", 0xFFFFFFFF), false,
                color -> config.setTextColor("outline", color));
        // The end color row appears only for GRADIENT and ANIMATED. The toggle and the mode
        // stepper rebuild the rows so that this check runs again.
        if (usesEndColor(colorMode(config, "outlineMode"))) {
            host.addColorRow(class_2561.method_43471("dorneno.module.block_overlay.end_color"),
                    config.textColor("outline_end", 0xFFB991FF), false,
                    color -> config.setTextColor("outline_end", color));
        }
        // The y value is taken once so the label and its widget share the same row.
        int lineWidthY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.block_overlay.line_width_label"), lineWidthY);
        // The slider covers 1 to 5 in steps of 1, and each value is stored as an int.
        host.addRow(new GlassSlider(host.rowX(), lineWidthY, host.rowWidth(), host.widgetHeight(), 1.0, 5.0, 1.0,
                config.extraInt("lineWidth", 2),
                value -> class_2561.method_43470(String.valueOf(value.intValue())),
                value -> config.setExtra("lineWidth", (int) value)));
        host.divider();

        host.section(class_2561.method_43471("dorneno.module.block_overlay.section.surface"));
        int wallsY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.block_overlay.show_walls"), wallsY);
        // The toggle is right-aligned by subtracting its width from the row's right edge.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), wallsY, host.toggleWidth(), host.widgetHeight(), config.extraBoolean("showWalls", false),
                value -> { config.setExtra("showWalls", value.booleanValue()); refreshDetailScreen(); }));
        // Wall mode and colors are listed only while walls are enabled. Turning the toggle on or
        // off refreshes the screen so these rows appear or vanish.
        if (config.extraBoolean("showWalls", false)) {
            addColorModeRow(host, config, "wallMode");
            host.addColorRow(class_2561.method_43471("dorneno.module.block_overlay.color"),
                    config.textColor("wall", 0x40FFFFFF), true,
                    color -> config.setTextColor("wall", color));
            if (usesEndColor(colorMode(config, "wallMode"))) {
                host.addColorRow(class_2561.method_43471("dorneno.module.block_overlay.end_color"),
                        config.textColor("wall_end", 0x408AABFF), true,
                        color -> config.setTextColor("wall_end", color));
            }
        }
    }

    private static void addColorModeRow(SettingsRowHost host, ModuleConfig config, String key) {
        int y = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.block_overlay.color_mode"), y);
        host.addRow(new ValueStepper(host.rowX(), y, host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(colorMode(config, key)),
                () -> { cycleMode(config, key, 1); refreshDetailScreen(); },
                () -> { cycleMode(config, key, -1); refreshDetailScreen(); }));
    }

    /**
     * Normalizes the stored mode: a missing or unrecognized value yields "SOLID", so callers
     * always receive a member of COLOR_MODES.
     */
    private static String colorMode(ModuleConfig config, String key) {
        String mode = config.extraString(key, "SOLID");
        for (String candidate : COLOR_MODES) {
            if (candidate.equals(mode)) return candidate;
        }
        return "SOLID";
    }

    private static boolean usesEndColor(String mode) {
        return "GRADIENT".equals(mode) || "ANIMATED".equals(mode);
    }

    private static class_2561 modeLabel(String mode) {
        return class_2561.method_43471("dorneno.module.block_overlay.mode." + mode.toLowerCase(Locale.ROOT));
    }

    private static void cycleMode(ModuleConfig config, String key, int step) {
        // indexOf cannot return -1 here, because colorMode only returns list members.
        int index = Arrays.asList(COLOR_MODES).indexOf(colorMode(config, key));
        // floorMod wraps both directions: from SOLID (index 0) a step of -1 gives floorMod(-1, 4)
        // = 3, which is CHROMA, and from CHROMA a step of +1 gives 4 mod 4 = 0, which is SOLID.
        config.setExtra(key, COLOR_MODES[Math.floorMod(index + step, COLOR_MODES.length)]);
    }

    private static void refreshDetailScreen() {
        class_310 mc = class_310.method_1551();
        // Rows are rebuilt only when field_1755 holds a ModuleDetailScreen; otherwise the change
        // is just stored in the config.
        if (mc.field_1755 instanceof ModuleDetailScreen detail) {
            detail.reloadSettingsRows();
        }
    }
}
