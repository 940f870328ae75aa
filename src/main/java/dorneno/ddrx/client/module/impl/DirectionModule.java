/*
 * Draws a direction arrow toward the navigation target and opens the waypoint editor when the
 * module's key bind is pressed. render keeps the drawn angle between frames in angle and lastFrame
 * and eases it toward NavigationState.relative. tick uses bindWasDown to act only on the press
 * edge. The settings add a key bind, a destination picker, a stop button and the smartRoute
 * toggle, and the preview and linked settings lists pull in the direction_info panel when it is
 * registered.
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
import net.minecraft.class_437;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.render.DirectionArrow;
import dorneno.ddrx.client.ui.widget.PillButton;

@Environment(EnvType.CLIENT)
public final class DirectionModule extends OverlayModule {
    /**
     * Arrow angle currently drawn; only render changes it.
     */
    private float angle;
    /**
     * System.nanoTime of the last rendered frame; it is 0 until the first render, which makes that
     * frame snap.
     */
    private long lastFrame;
    /**
     * Key state at the previous tick, used to detect the transition from up to down.
     */
    private boolean bindWasDown;

    public DirectionModule() {
        super("get_direction");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("Get direction");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("Arrow overlay plus a terrain-aware route. Bind a shortcut, then pick a waypoint or type coordinates. "
                + "Time uses sprint, swim or boat speed — not turning in place.");
    }

    @Override
    public List<OverlayModule> previewModules() {
        OverlayModule info = OverlayModuleRegistry.byId("direction_info");
        // Falls back to this module alone when no module is found for the id direction_info.
        return info == null ? List.of(this) : List.of(this, info);
    }

    @Override
    public List<OverlayModule> linkedSettingsModules() {
        return previewModules();
    }

    private boolean preview() {
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return NavigationState.target() == null && !preview() ? new ModuleSize(0, 0) : new ModuleSize(52, 44);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        Waypoint waypoint = NavigationState.target();
        if (waypoint == null && !preview()) {
            return;
        }
        // In an editor screen without a target, a fixed 35 is used so the arrow shows a sample
        // angle.
        float target = waypoint == null ? 35.0F : NavigationState.relative(waypoint);
        long now = System.nanoTime();
        // ease toward the target angle; snap after a long gap between frames
        if (lastFrame != 0L && now - lastFrame <= 500_000_000L) {
            double seconds = (now - lastFrame) / 1E9;
            angle += class_3532.method_15393(target - angle) * (float) (1.0 - Math.exp(-seconds * 22.0));
        } else {
            angle = target;
        }
        lastFrame = now;
        DirectionArrow.draw(gfx, x + 26, y + 24, angle, waypoint == null ? 0xFF7EB8FF : waypoint.color(0.0F));
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // Being disabled or unbound resets the edge state, so the first press after re-enabling or
        // rebinding counts as new.
        if (!cfg.enabled || !ModuleKeyBind.isBound(cfg)) {
            bindWasDown = false;
            return;
        }
        boolean down = ModuleKeyBind.isDown(cfg);
        // Opens the editor only on the press edge and only when no screen is open. A press while a
        // screen is open is used up, so the key must be released and pressed again.
        if (down && !bindWasDown) {
            var mc = class_310.method_1551();
            if (mc.field_1755 == null) {
                // The first argument is null here, while the settings button passes the current
                // screen.
                mc.method_1507(new WaypointEditorScreen(null, null, true));
            }
        }
        bindWasDown = down;
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int keyY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.keybind.label"), keyY);
        host.addRow(new PillButton(host.rowX(), keyY, host.rowWidth(), host.widgetHeight(), ModuleKeyBind.label(cfg), () -> {
            var mc = class_310.method_1551();
            // The capture screen receives the current screen, and its callback stores the chosen
            // key or mouse button in cfg through ModuleKeyBind.save.
            mc.method_1507(new KeyCaptureScreen(mc.field_1755, (key, mouse) ->
                    ModuleKeyBind.save(cfg, key, mouse)));
        }));
        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                class_2561.method_43470("Choose destination"), () -> {
            var mc = class_310.method_1551();
            mc.method_1507(new WaypointEditorScreen(mc.field_1755, null, true));
        }));
        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                class_2561.method_43470("Stop directions"), NavigationState::stop));
        ModuleSettings.toggle(host, cfg, "smartRoute", class_2561.method_43471("dorneno.direction.smart_route"), true);
        host.label(class_2561.method_43471("dorneno.direction.hint"), host.nextRowY());
    }
}
