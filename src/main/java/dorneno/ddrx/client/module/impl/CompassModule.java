/*
 * Draws a horizontal compass strip centered on the player's smoothed yaw. It shows ticks every 5
 * degrees, eight direction labels, an optional degree readout and pins for waypoints in the
 * current dimension. Between frames, render keeps heading and lastFrame so the drawn heading eases
 * toward the real yaw at the same rate whatever the frame rate. Angles become pixel offsets
 * through width divided by the visible span, both read from config and clamped. buildExtraSettings
 * edits the same keys and ranges that measure and render read.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3532;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.OverlayText;

/** Horizontal compass strip with 5-degree ticks and waypoint pins. */
@Environment(EnvType.CLIENT)
public final class CompassModule extends OverlayModule {
    /**
     * Smoothed yaw in degrees. Only the difference to the target is wrapped, so this can grow past
     * ±180; every use wraps or floorMods it again.
     */
    private float heading;
    /**
     * System.nanoTime of the previous render; 0 means no frame has been drawn yet.
     */
    private long lastFrame;

    public CompassModule() { super("compass"); }

    @Override public class_2561 displayName() { return class_2561.method_43470("Compass"); }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("Smooth heading, degrees and waypoints in the current dimension.");
    }

    @Override
    public ModuleSize measure(class_327 f, ModuleConfig c) {
        // Height is 33 when top-aligned and 38 otherwise; render also moves the strip up 5 pixels
        // in the top-aligned case.
        return new ModuleSize(Math.clamp(c.extraInt("width", 220), 120, 360), c.extraBoolean("topAligned", true) ? 33 : 38);
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(new ColorSlot("ticks", class_2561.method_43470("Scale"), 0xFFCAD8E6),
                new ColorSlot("heading", class_2561.method_43470("Heading"), 0xFF7EB8FF));
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, ModuleConfig c) {
        class_310 mc = class_310.method_1551();
        float yaw = mc.field_1724 == null ? 0 : mc.field_1724.method_36454();
        long now = System.nanoTime();
        // On the first frame, or after a gap over half a second, the heading snaps straight to the
        // yaw instead of easing.
        if (lastFrame != 0 && now - lastFrame <= 500_000_000L) {
            // wrapDegrees picks the shorter way round. The step factor is 1 - exp(-24·dt): at 60
            // fps, dt ≈ 0.0167 s, so about 0.33 of the remaining difference is closed each frame.
            heading += class_3532.method_15393(yaw - heading) * (float) (1 - Math.exp(-((now - lastFrame) / 1_000_000_000D) * 24));
        } else heading = yaw;
        lastFrame = now;
        if (c.extraBoolean("topAligned", true)) y -= 5;
        int width = measure(f, c).width(), center = x + width / 2;
        // Pixels per degree; for example, width 220 and span 120 give about 1.83.
        float span = Math.clamp(c.extraInt("span", 120), 60, 240), pixels = width / span;
        int ticks = c.textColor("ticks", 0xFFCAD8E6);
        // The filter below keeps only d from 0 to 355, and each tick is placed by its wrapped
        // offset from the heading.
        for (int d = -360; d <= 360; d += 5) {
            float relative = class_3532.method_15393(d - heading);
            if (Math.abs(relative) > span / 2 || d < 0 || d >= 360) continue;
            int tx = Math.round(center + relative * pixels);
            // Ticks at multiples of 45 degrees are 8 pixels tall and the rest are 4.
            g.method_25294(tx, y + 18, tx + 1, y + (d % 45 == 0 ? 26 : 22), ticks);
            if (d % 45 == 0) {
                // Indexed by d/45, so yaw 0 is labelled S and 180 is labelled N.
                String[] names = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
                String label = names[d / 45];
                if (mc.field_1690.field_1883.startsWith("de")) label = label.replace('E', 'O');
                // A label is drawn only when its whole width lies inside the strip.
                if (tx - f.method_1727(label) / 2 >= x && tx + f.method_1727(label) / 2 <= x + width)
                    OverlayText.draw(g, f, label, tx - f.method_1727(label) / 2, y + 5, ticks, c);
            }
        }
        g.method_25294(center - 1, y + 16, center + 2, y + 28, c.textColor("heading", 0xFF7EB8FF));
        if (c.extraBoolean("degrees", true)) {
            // Adding 180 makes yaw 180 read as 0°; for example, heading -90 gives floorMod(90,
            // 360) = 90°, matching the E tick at d = 270.
            String label = Math.floorMod(Math.round(heading + 180), 360) + "\u00b0";
            OverlayText.draw(g, f, label, center - f.method_1727(label) / 2, y + 29, ticks, c);
        }
        if (c.extraBoolean("waypoints", true)) for (Waypoint w : WaypointStore.currentDimension()) {
            float delta = class_3532.method_15393(NavigationState.bearing(w) - heading);
            // Waypoints outside the visible span get no pin, just as ticks outside it are skipped.
            if (Math.abs(delta) > span / 2) continue;
            int tx = Math.round(center + delta * pixels), color = w.color(0.0F);
            // Each pin is a 5-pixel-wide bar above a 3-pixel-wide stem, both in the waypoint's
            // color.
            g.method_25294(tx - 2, y + 1, tx + 3, y + 3, color); g.method_25294(tx - 1, y + 3, tx + 2, y + 5, color);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost h, ModuleConfig c) {
        // Keys, defaults and ranges here match the ones measure and render read, so changing one
        // side means changing the other.
        ModuleSettings.toggle(h, c, "topAligned", "Align to top edge", true);
        ModuleSettings.number(h, c, "width", "Width", 220, 120, 360);
        ModuleSettings.number(h, c, "span", "Visible angle", 120, 60, 240);
        ModuleSettings.toggle(h, c, "degrees", "Degrees", true);
        ModuleSettings.toggle(h, c, "waypoints", "Waypoints", true);
    }
}
