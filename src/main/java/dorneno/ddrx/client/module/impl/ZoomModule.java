/*
 * Runs the zoom module once per client tick by reading the key bind, starting and stopping zoom
 * through ZoomFovController, and turning mouse-wheel input into changes of the zoom target. tick
 * first resets everything when the module is disabled or the player object changes, then finishes
 * any completed smooth release, and only then reacts to the key in HOLD or TOGGLE mode. zoomActive
 * tracks the module's own view: a smooth stop clears it while the controller keeps easing out, and
 * a later tick clears the controller once consumePendingFinish reports true. The settings widgets
 * write the "mode", "smooth", "scrollAdjust" and "defaultFov" extras, which are read again at each
 * start or stop.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.zoom.ZoomFovCompats;
import dorneno.ddrx.client.compat.zoom.ZoomFovMixinBridge;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.input.ScrollInput;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Zoom — FOV + sensitivity only (no post effects). FOV and sensitivity are driven through
 * {@link ZoomFovController}.
 */
@Environment(EnvType.CLIENT)
public final class ZoomModule extends OverlayModule {

    private static final List<String> MODES = List.of("TOGGLE", "HOLD");
    private static final float MIN_ZOOM_FOV = 10.0F;
    /**
     * Degrees of FOV per scroll unit; positive scroll narrows the view, so a target of 30 with
     * scroll 1 becomes 28, and with scroll -3 becomes 36.
     */
    private static final float SCROLL_STEP = 2.0F;

    /**
     * Key state from the previous tick, used to react only to a press edge.
     */
    private boolean wasDown;
    /**
     * Set by startZoom and cleared by any stop; after a smooth stop it is false while the
     * controller is still active.
     */
    private boolean zoomActive;
    /**
     * Compared by identity so a different player object resets zoom.
     */
    private Object lastPlayer;

    public ZoomModule() {
        super("zoom");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.zoom.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.zoom.description");
    }

    @Override
    public ModuleAvailability availability() {
        if (!ZoomFovCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        // no overlay
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        ensureDefaultKeybind(cfg);

        // Discard pending scroll input while zoom is not active.
        if (!zoomActive) {
            // Drains wheel input while not zoomed so scrolling done earlier cannot shift the
            // target once zoom starts.
            ScrollInput.consumeVertical();
        }

        class_310 mc = class_310.method_1551();
        boolean keyDown = ModuleKeyBind.isBound(cfg) && ModuleKeyBind.isDown(cfg);

        // Recording keyDown here means a key held while re-enabling does not count as a fresh
        // press.
        if (!cfg.enabled) {
            stopZoomImmediate();
            wasDown = keyDown;
            lastPlayer = null;
            return;
        }

        // Player absent or replaced: stop without easing and skip input this tick, again recording
        // the key so a held key does not start zoom.
        if (mc.field_1724 == null || mc.field_1724 != lastPlayer) {
            stopZoomImmediate();
            lastPlayer = mc.field_1724;
            wasDown = keyDown;
            return;
        }

        // Re-syncs when the controller was cleared outside this module.
        if (zoomActive && !ZoomFovController.isActive()) {
            zoomActive = false;
        }

        // The controller sets this flag in renderFov once a release is within 0.02 of its target,
        // or at once for a non-smooth release; clearing here ends the zoom.
        if (ZoomFovController.consumePendingFinish()) {
            finishZoomRelease(mc);
        }

        // In game means no screen is open and, for mouse binds, field_1729.method_1613() is true.
        boolean inGame = mc.field_1755 == null && (!ModuleKeyBind.isMouse(cfg) || mc.field_1729.method_1613());
        boolean down = inGame && keyDown;

        // Opening a screen stops zoom; storing the raw key state stops a held key from restarting
        // zoom when the screen closes.
        if (!inGame) {
            if (zoomActive) {
                stopZoom(cfg);
            }
            wasDown = keyDown;
            return;
        }

        // Any stored value other than "HOLD" behaves as TOGGLE.
        String mode = cfg.extraString("mode", "HOLD");
        if ("HOLD".equals(mode)) {
            // HOLD starts only on a new press and stops as soon as the key is up.
            if (down && !wasDown && !zoomActive) {
                startZoom(cfg, mc);
            } else if (!down && zoomActive) {
                stopZoom(cfg);
            }
        } else {
            if (down && !wasDown) {
                if (zoomActive) {
                    stopZoom(cfg);
                } else {
                    startZoom(cfg, mc);
                }
            }
        }

        // Scroll adjusts only while the module and controller agree that zoom is on; during a
        // smooth release the drain at the top of tick takes the scroll instead.
        if (zoomActive && ZoomFovController.isActive()) {
            applyScrollAdjustment(cfg);
        }

        wasDown = down;
    }

    private void startZoom(ModuleConfig cfg, class_310 mc) {
        if (!ZoomFovMixinBridge.mixinPresent) {
            DiagnosticsLog.note("Zoom activated but FOV mixin is missing (check Sodium / mixin conflicts)");
        }

        ScrollInput.consumeVertical();

        // The current FOV option becomes the base that a release returns to and the cap for scroll
        // adjustment.
        float savedFov = mc.field_1690.method_41808().method_41753().intValue();
        float targetFov = cfg.extraInt("defaultFov", 30);
        boolean smooth = cfg.extraBoolean("smooth", true);
        boolean scrollAdjust = cfg.extraBoolean("scrollAdjust", true);

        ZoomFovController.activate(savedFov, targetFov, smooth, scrollAdjust);
        zoomActive = true;
    }

    private void stopZoom(ModuleConfig cfg) {
        if (!zoomActive) {
            return;
        }
        // The smooth setting is read again here; if it was switched on mid-zoom, beginRelease
        // still finishes at once because the controller started without smoothing.
        if (cfg.extraBoolean("smooth", true)) {
            ZoomFovController.beginRelease();
            // The controller keeps easing out; tick() finishes once it reports pendingFinish.
            zoomActive = false;
        } else {
            finishZoomRelease(class_310.method_1551());
        }
    }

    /**
     * Used for disable and player changes, where the view snaps back without easing.
     */
    private void stopZoomImmediate() {
        if (!zoomActive && !ZoomFovController.isActive()) {
            return;
        }
        finishZoomRelease(class_310.method_1551());
    }

    private void resetState() {
        zoomActive = false;
        ZoomFovController.clear();
    }

    private void finishZoomRelease(class_310 mc) {
        resetState();
    }

    private void applyScrollAdjustment(ModuleConfig cfg) {
        if (!cfg.extraBoolean("scrollAdjust", true)) {
            // Still drain the scroll so it doesn't build up.
            ScrollInput.consumeVertical();
            return;
        }
        double scroll = ScrollInput.consumeVertical();
        if (scroll == 0.0) {
            return;
        }
        // The cap falls back to 70 when no base is known; with base 70, target 12 and scroll 1,
        // the value 10 is clamped to the minimum of 10.
        float maxFov = ZoomFovController.baseFov() > 0.0F ? ZoomFovController.baseFov() : 70.0F;
        float next = Math.clamp(
                ZoomFovController.targetFov() - (float) scroll * SCROLL_STEP,
                MIN_ZOOM_FOV,
                maxFov
        );
        ZoomFovController.adjustTarget(next);
    }

    /**
     * Runs every tick, so an unbound key reverts to C.
     */
    private static void ensureDefaultKeybind(ModuleConfig cfg) {
        if (!ModuleKeyBind.isBound(cfg)) {
            ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_C, false);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int keyRowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.keybind.label"), keyRowY);
        // Opens KeyCaptureScreen with the current screen as its parent and saves the captured key
        // and mouse flag.
        host.addRow(new PillButton(
                host.rowX(), keyRowY,
                host.rowWidth() - host.toggleWidth() - 8, host.widgetHeight(),
                ModuleKeyBind.label(cfg),
                () -> class_310.method_1551().method_1507(new KeyCaptureScreen(class_310.method_1551().field_1755,
                        (key, mouse) -> ModuleKeyBind.save(cfg, key, mouse)))));

        host.addRow(new ValueStepper(
                host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(cfg.extraString("mode", "HOLD")),
                () -> cycleMode(cfg, 1),
                () -> cycleMode(cfg, -1)));

        int smoothRowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.zoom.smooth"), smoothRowY);
        host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(), smoothRowY,
                host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("smooth", true),
                v -> cfg.setExtra("smooth", v.booleanValue())));

        int scrollRowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.zoom.scroll"), scrollRowY);
        host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(), scrollRowY,
                host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean("scrollAdjust", true),
                v -> cfg.setExtra("scrollAdjust", v.booleanValue())));

        // Range 10 to 70 in steps of 1, stored as an int; the value is used at the next zoom
        // start.
        host.addRow(new GlassSlider(
                host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                MIN_ZOOM_FOV, 70.0, 1.0, cfg.extraInt("defaultFov", 30),
                v -> class_2561.method_43469("dorneno.module.zoom.default_fov", new Object[]{v.intValue()}),
                v -> cfg.setExtra("defaultFov", (int) v)));
    }

    private static void cycleMode(ModuleConfig cfg, int direction) {
        // An unknown mode gives index -1, so stepping either way lands on TOGGLE, since
        // floorMod(-2, 2) is 0.
        int index = MODES.indexOf(cfg.extraString("mode", "HOLD"));
        cfg.setExtra("mode", MODES.get(Math.floorMod(index + direction, MODES.size())));
    }

    /**
     * Any mode other than "HOLD" is labelled as toggle, matching how tick treats it.
     */
    private static class_2561 modeLabel(String mode) {
        return class_2561.method_43471("dorneno.module.zoom.mode")
                .method_27693(": ")
                .method_10852(class_2561.method_43471("HOLD".equals(mode) ? "dorneno.shortcuts.mode.hold" : "dorneno.shortcuts.mode.toggle"));
    }
}
