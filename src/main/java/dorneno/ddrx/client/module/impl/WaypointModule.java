/*
 * Registers a settings-only module under the key "waypoints": it is not a HUD element, measures as
 * zero size and draws nothing. Its only visible effect is the rows it adds to the settings panel,
 * each reading and writing an extra value on the ModuleConfig passed in.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.WaypointManagerScreen;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Persistent waypoints module. Marker creation is key-only (B); last death waypoints, their
 * removal radius, beams and labels are configured here.
 */
@Environment(EnvType.CLIENT)
public final class WaypointModule extends OverlayModule {

    public WaypointModule() {
        super("waypoints");
    }

    @Override
    public boolean isHudElement() {
        // Together with the zero size from measure and the empty render, this marks the module as
        // having nothing to place on screen.
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("Waypoints");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("World / server-specific markers. Create with B; manage through Right Shift.");
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        ModuleSettings.toggle(host, cfg, "deathWaypoint", "Create last death waypoint", true);
        ModuleSettings.toggle(host, cfg, "deathChat", "Death coordinates in chat", true);
        // Integer setting that defaults to 15 and is bounded between 1 and 50.
        ModuleSettings.number(host, cfg, "deathRadius", "Death waypoint removal radius", 15, 1, 50);
        // The beams toggle is followed by a slider for beamMaxDistance, read with a default of 0.
        // Its label shows "Never" for 0 or less, and otherwise the whole-metre value, so 256.0
        // reads "Hide beyond: 256m". The setter stores the value cast to int.
        ModuleSettings.toggle(host, cfg, "beams", "Waypoint beams", true);
        // 0 means beams are never hidden by distance.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                0.0, 4096.0, 64.0, cfg.extraInt("beamMaxDistance", 0),
                v -> class_2561.method_43470("Hide beyond: " + (v.intValue() <= 0 ? "Never" : v.intValue() + "m")),
                v -> cfg.setExtra("beamMaxDistance", (int) v)));
        ModuleSettings.toggle(host, cfg, "labels", "Look-at labels", true);
        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                class_2561.method_43470("Manage waypoints"), () -> {
            class_310 mc = class_310.method_1551();
            // A new manager screen is built on each click from the client instance, passing along
            // that instance's field_1755 value.
            mc.method_1507(new WaypointManagerScreen(mc.field_1755));
        }));
    }
}
