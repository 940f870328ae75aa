/*
 * Shows the player's floored block coordinates with a per-axis movement marker, plus a biome line,
 * and optionally a compass facing label above them. tick() samples the position each tick and
 * stores a movement sign per axis in dirX, dirY and dirZ, which buildLines reads later when it
 * composes styled text. measure() and render() each rebuild the same lines from the config, so the
 * reported size matches what is drawn. The layout options showDirection, biomeColors, listMode and
 * alignment live in the config's extra values and are edited through buildExtraSettings.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1959;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_6880;
import net.minecraft.class_746;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.BiomePalette;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Block coordinates with per-axis movement indicators and a biome line,
 * optionally with the cardinal facing direction.
 */
@Environment(EnvType.CLIENT)
public final class CoordinatesModule extends OverlayModule {

    /** Per-tick displacement (blocks) below which an axis reads as not moving. */
    private static final double MOVEMENT_THRESHOLD = 0.003;

    /**
     * These colour the " +" and " -" markers; axisPart also receives them as its ignored
     * default-colour arguments.
     */
    private static final int POSITIVE_COLOR = 0xFF7EE081;
    private static final int NEGATIVE_COLOR = 0xFFE07E7E;

    /**
     * The position from the previous tick, valid only while initialized is true.
     */
    private double lastX;
    private double lastY;
    private double lastZ;
    /**
     * Each holds 1, -1 or 0. They are not reset when the player disappears, so old signs stay
     * until the second tick after a player returns.
     */
    private int dirX;
    private int dirY;
    private int dirZ;
    /**
     * Cleared whenever there is no player, so the next tick only records a baseline and does not
     * compare against an old position.
     */
    private boolean initialized = false;

    public CoordinatesModule() {
        super("coordinates");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.coordinates.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.coordinates.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        // The keys "axes", "value" and "biome" are the ones that axisPart and buildLines pass to
        // cfg.textColor, and the defaults here repeat those fallbacks.
        return List.of(
            new ColorSlot("axes", class_2561.method_43470("X / Y / Z"), 0xFFBDD5EE),
            new ColorSlot("value", class_2561.method_43471("dorneno.color.value"), 0xFFFFFFFF),
            new ColorSlot("biome", class_2561.method_43471("dorneno.module.coordinates.biome"), 0xFFC9A8FF)
        );
    }

    @Override
    public void tick() {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null) {
            initialized = false;
            return;
        }
        double x = player.method_23317();
        double y = player.method_23318();
        double z = player.method_23321();
        // Directions are computed only once a baseline exists; otherwise the first delta would be
        // measured from the initial zero fields.
        if (initialized) {
            dirX = direction(x - lastX);
            dirY = direction(y - lastY);
            dirZ = direction(z - lastZ);
        }
        lastX = x;
        lastY = y;
        lastZ = z;
        initialized = true;
    }

    /**
     * For example, a delta of 0.01 gives 1, -0.01 gives -1, and -0.002 gives 0 because it lies
     * within ±0.003.
     */
    private static int direction(double delta) {
        if (delta > MOVEMENT_THRESHOLD) {
            return 1;
        }
        if (delta < -MOVEMENT_THRESHOLD) {
            return -1;
        }
        return 0;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        class_5250[] lines = buildLines(cfg);
        int width = 0;
        int height = 0;
        for (int i = 0; i < lines.length; i++) {
            // Width is the widest line. Height adds a 2-pixel gap before every line except the
            // first, so two lines with a font height of 9 give 9 + 11 = 20.
            width = Math.max(width, font.method_27525(lines[i]));
            height += font.field_2000 + (i > 0 ? 2 : 0);
        }
        if (cfg.extraBoolean("showDirection", false)) {
            width = Math.max(width, font.method_1727(facing()));
            // The facing row adds one line plus a gap, for example 20 becomes 31.
            height += font.field_2000 + 2;
        }
        return new ModuleSize(width, height);
    }

    @Override
    public void render(class_332 ctx, class_327 font, int x, int y, ModuleConfig cfg) {
        class_5250[] lines = buildLines(cfg);
        // Any alignment value other than "RIGHT" is laid out to the left.
        boolean rightAlign = "RIGHT".equals(cfg.extraString("alignment", "LEFT"));
        int maxWidth = 0;
        for (class_5250 line : lines) {
            maxWidth = Math.max(maxWidth, font.method_27525(line));
        }
        if (cfg.extraBoolean("showDirection", false)) {
            String dir = facing();
            // The facing label is always right-aligned to the widest line, whatever the alignment
            // setting; Math.max stops a wider label from starting left of x.
            int facingX = x + Math.max(0, maxWidth - font.method_1727(dir));
            int dirColor = cfg.extraBoolean("biomeColors", false)
                ? BiomePalette.current()
                : cfg.textColor("value", 0xFFFFFFFF);
            OverlayText.draw(ctx, font, dir, facingX, y, dirColor, cfg);
        }
        // When the facing label is shown, it takes the first row, so the coordinate lines start
        // one row plus the gap lower.
        int cursorY = cfg.extraBoolean("showDirection", false) ? y + font.field_2000 + 2 : y;
        for (class_5250 line : lines) {
            int lineX = rightAlign ? x + (maxWidth - font.method_27525(line)) : x;
            // Each segment carries its own colour from buildLines, so the white passed here does
            // not override them.
            OverlayText.draw(ctx, font, line, lineX, cursorY, 0xFFFFFFFF, cfg);
            cursorY += font.field_2000 + 2;
        }
    }

    private String facing() {
        class_310 client = class_310.method_1551();
        // Yaw divided by 45 and rounded picks one of eight sectors, and floorMod wraps negative
        // values. For example, yaw -100 gives -2.22, which rounds to -2, and floorMod makes it 6,
        // "E". With no player the index is 0, "S".
        int index = client.field_1724 == null
            ? 0
            : Math.floorMod(Math.round(client.field_1724.method_36454() / 45.0f), 8);
        String d = new String[] {"S", "SW", "W", "NW", "N", "NE", "E", "SE"}[index];
        // When the client option string field_1883 starts with "de", each E becomes O, so "SE"
        // becomes "SO".
        if (client.field_1690.field_1883.startsWith("de")) {
            d = d.replace('E', 'O');
        }
        return d;
    }

    private class_5250[] buildLines(ModuleConfig cfg) {
        class_2583 style = DorneNoFonts.moduleTextStyle();
        class_746 player = class_310.method_1551().field_1724;
        // Floor maps negative positions to the block that contains them: -0.5 gives -1, where a
        // plain cast would give 0. With no player all three are 0.
        int x = player != null ? (int) Math.floor(player.method_23317()) : 0;
        int y = player != null ? (int) Math.floor(player.method_23318()) : 0;
        int z = player != null ? (int) Math.floor(player.method_23321()) : 0;
        int valueColor = cfg.extraBoolean("biomeColors", false)
            ? BiomePalette.current()
            : cfg.textColor("value", 0xFFFFFFFF);
        // axisPart never reads the colour key or default arguments; every axis label uses the
        // "axes" colour.
        class_5250 xPart = axisPart("X", x, dirX, cfg, style, "axis_x", NEGATIVE_COLOR, valueColor);
        class_5250 yPart = axisPart("Y", y, dirY, cfg, style, "axis_y", POSITIVE_COLOR, valueColor);
        class_5250 zPart = axisPart("Z", z, dirZ, cfg, style, "axis_z", 0xFF7EB8FF, valueColor);
        // With biomeColors on, the biome name takes the same biome-derived colour as the values;
        // otherwise it uses the "biome" slot.
        class_5250 biomeLine = class_2561.method_43470("Biome: ")
            .method_10862(style.method_36139(cfg.textColor("label", 0xFFAFAFAF)))
            .method_10852(biomeName().method_27661().method_10862(style.method_36139(
                cfg.extraBoolean("biomeColors", false) ? valueColor : cfg.textColor("biome", 0xFFC9A8FF)
            )));
        // List mode returns four lines, one per axis plus the biome. Otherwise the axes are joined
        // with two spaces into one line, which gives two lines in all.
        if (cfg.extraBoolean("listMode", false)) {
            return new class_5250[] {xPart, yPart, zPart, biomeLine};
        }
        class_5250 line1 = xPart.method_27661()
            .method_10852(class_2561.method_43470("  ").method_10862(style))
            .method_10852(yPart)
            .method_10852(class_2561.method_43470("  ").method_10862(style))
            .method_10852(zPart);
        return new class_5250[] {line1, biomeLine};
    }

    private static class_5250 axisPart(
        String axis,
        int value,
        int direction,
        ModuleConfig cfg,
        class_2583 style,
        String ignoredColorKey,
        int ignoredDefaultColor,
        int valueColor
    ) {
        // The result is the label, such as "X: " in the axes colour, then the value in valueColor,
        // then an optional movement marker.
        class_5250 part = class_2561.method_43470(axis + ": ")
            .method_10862(style.method_36139(cfg.textColor("axes", 0xFFBDD5EE)))
            .method_10852(class_2561.method_43470(String.valueOf(value)).method_10862(style.method_36139(valueColor)));
        // A direction of 0 adds no marker, so a still axis shows only its value.
        if (direction > 0) {
            part.method_10852(class_2561.method_43470(" +").method_10862(style.method_36139(POSITIVE_COLOR)));
        } else if (direction < 0) {
            part.method_10852(class_2561.method_43470(" -").method_10862(style.method_36139(NEGATIVE_COLOR)));
        }
        return part;
    }

    private static class_2561 biomeName() {
        class_310 client = class_310.method_1551();
        // The biome line shows "-" while there is no player or no world.
        if (client.field_1724 == null || client.field_1687 == null) {
            return class_2561.method_43470("-");
        }
        class_2338 pos = class_2338.method_49637(client.field_1724.method_23317(), client.field_1724.method_23318(),
            client.field_1724.method_23321());
        class_6880<class_1959> biome = client.field_1687.method_23753(pos);
        // A biome that has a registry key becomes the translation key "biome.<namespace>.<path>".
        // One without a key falls back to "-".
        return biome.method_40230()
            .map(key -> (class_2561) class_2561.method_43471(
                "biome." + key.method_29177().method_12836() + "." + key.method_29177().method_12832()
            ))
            .orElseGet(() -> class_2561.method_43470("-"));
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // showDirection and biomeColors each get a label and a toggle placed at the row's right
        // edge, and the toggle writes straight into cfg.
        for (String key : new String[] {"showDirection", "biomeColors"}) {
            int row = host.nextRowY();
            host.label(
                class_2561.method_43471("dorneno.module.coordinates." + key),
                row
            );
            host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(), row, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean(key, false), v -> cfg.setExtra(key, v.booleanValue())
            ));
        }
        int listRowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.coordinates.list_mode"), listRowY);
        // This uses the same right-edge toggle layout, for the listMode key.
        host.addRow(new ToggleSwitch(
            host.rowX() + host.rowWidth() - host.toggleWidth(), listRowY, host.toggleWidth(), host.widgetHeight(),
            cfg.extraBoolean("listMode", false), value -> cfg.setExtra("listMode", value.booleanValue())
        ));
        // Both stepper callbacks flip between LEFT and RIGHT, so stepping either way changes the
        // alignment. A missing value counts as LEFT.
        host.addRow(new ValueStepper(
            host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            () -> alignmentLabel(cfg.extraString("alignment", "LEFT")),
            () -> cfg.setExtra("alignment", cfg.extraString("alignment", "LEFT").equals("LEFT") ? "RIGHT" : "LEFT"),
            () -> cfg.setExtra("alignment", cfg.extraString("alignment", "LEFT").equals("LEFT") ? "RIGHT" : "LEFT")
        ));
    }

    /**
     * Any value other than "LEFT" shows the right-alignment label.
     */
    private static class_2561 alignmentLabel(String alignment) {
        return class_2561.method_43471("dorneno.module.coordinates.alignment").method_27693(": ").method_10852(
            class_2561.method_43471("LEFT".equals(alignment) ? "dorneno.alignment.left" : "dorneno.alignment.right")
        );
    }
}
