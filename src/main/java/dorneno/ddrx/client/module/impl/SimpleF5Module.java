/*
 * A single bind, defaulting to F5, switches the camera through the PerspectiveCompat returned by
 * PerspectiveCompats.get(). tick re-reads the "mode" and "perspective" extras on every call and
 * finds key edges with one wasDown flag. The settings steppers write those same extras, so a
 * change applies on the next tick. The static suppressesVanillaPerspective reads the config
 * through ConfigManager, so it can be called without a module instance.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.compat.perspective.PerspectiveCompat;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompatNoop;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.KeyCaptureScreen;
import dorneno.ddrx.client.mixin.accessor.KeyMappingAccessor;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Keybind-driven camera controls that replace or bypass vanilla F5. TOGGLE
 * switches between first-person and the chosen third-person side; HOLD
 * temporarily enters a side view and returns to first-person on release.
 */
@Environment(EnvType.CLIENT)
public final class SimpleF5Module extends OverlayModule {
    private static final List<String> MODES = List.of("TOGGLE", "HOLD");
    /**
     * The order of these values is the order the settings steppers cycle through.
     */
    private static final List<String> PERSPECTIVES = List.of("BACK", "FRONT", "CYCLE");

    /**
     * This holds the bind state seen on the previous tick, which tick uses to find press and
     * release edges.
     */
    private boolean wasDown;

    public SimpleF5Module() {
        super("simple_f5");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.simple_f5.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.simple_f5.description");
    }

    @Override
    public ModuleAvailability availability() {
        // A no-op compat cannot change the perspective, so the module is reported as unavailable.
        if (PerspectiveCompats.get() instanceof PerspectiveCompatNoop) {
            return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, ModuleConfig cfg) {
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // This runs before the enabled check, so the F5 default is written to the config even
        // while the module is disabled.
        ensureDefaultKeybind(cfg);
        if (!cfg.enabled || !ModuleKeyBind.isBound(cfg)) {
            wasDown = false;
            return;
        }
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null || mc.field_1755 != null) {
            // In HOLD mode with the key already down, wasDown stays true, so releasing the key
            // after returning still restores first-person. In every other case the flag follows
            // the key, so a key held when a screen closes is not taken as a new press.
            if (!wasDown || !"HOLD".equals(cfg.extraString("mode", "TOGGLE"))) wasDown = ModuleKeyBind.isDown(cfg);
            return;
        }
        boolean down = ModuleKeyBind.isDown(cfg);
        String mode = cfg.extraString("mode", "TOGGLE");
        PerspectiveCompat perspective = PerspectiveCompats.get();
        // Any mode other than "HOLD" is handled as a toggle. Releasing a hold always returns to
        // first-person, whatever view was active before the press.
        if ("HOLD".equals(mode)) {
            if (down && !wasDown) applyHoldPerspective(perspective, cfg);
            else if (!down && wasDown) perspective.setFirstPerson();
        } else if (down && !wasDown) {
            applyTogglePerspective(perspective, cfg);
        }
        wasDown = down;
    }

    /** True when the module's keyboard bind matches vanilla's perspective key, which vanilla must then suppress. */
    public static boolean suppressesVanillaPerspective() {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("simple_f5");
        // Mouse binds never suppress, because only a keyboard key code can match the vanilla
        // binding.
        if (!cfg.enabled || !ModuleKeyBind.isBound(cfg) || ModuleKeyBind.isMouse(cfg)) return false;
        class_310 mc = class_310.method_1551();
        if (mc.field_1690 == null) return false;
        class_304 vanilla = mc.field_1690.field_1824;
        try {
            // This compares the key code of the vanilla binding with the module's key code. Any
            // failure, including a failed accessor cast, gives false.
            return ((KeyMappingAccessor) (Object) vanilla).dorneno$getBoundKey().method_1444()
                    == ModuleKeyBind.keyCode(cfg);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** F5 is the default; the bind can be changed to any key or mouse button. */
    private static void ensureDefaultKeybind(ModuleConfig cfg) {
        if (!ModuleKeyBind.isBound(cfg)) {
            // The second argument marks the bind as a keyboard key rather than a mouse button.
            ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_F5, false);
        }
    }

    /** A held key peeks in the configured side. CYCLE is reserved for tap mode. */
    private static void applyHoldPerspective(PerspectiveCompat perspective, ModuleConfig cfg) {
        // Any value other than "FRONT", including "CYCLE", peeks from behind.
        switch (cfg.extraString("perspective", "BACK")) {
            case "FRONT" -> perspective.setThirdPersonFront();
            default -> perspective.setThirdPersonBack();
        }
    }

    /** A tap uses the configured target; fixed BACK/FRONT are exact toggles. */
    private static void applyTogglePerspective(PerspectiveCompat perspective, ModuleConfig cfg) {
        String target = cfg.extraString("perspective", "BACK");
        if ("CYCLE".equals(target)) {
            perspective.cyclePerspective();
            return;
        }
        if ("FRONT".equals(target)) {
            // "FRONT" toggles against first-person. If the view is already front-facing it goes to
            // first-person; from any other view, including the back view, it goes to front.
            if (perspective.isThirdPersonFront()) perspective.setFirstPerson();
            else perspective.setThirdPersonFront();
            return;
        }
        // "BACK", and any unknown target, toggles between the back view and first-person.
        if (perspective.isThirdPersonBack()) perspective.setFirstPerson();
        else perspective.setThirdPersonBack();
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int keyRowY = host.nextRowY();
        // The label and the key button share one row, and the button is narrowed by the toggle
        // width plus 8.
        host.label(class_2561.method_43471("dorneno.keybind.label"), keyRowY);
        host.addRow(new PillButton(host.rowX(), keyRowY, host.rowWidth() - host.toggleWidth() - 8, host.widgetHeight(),
                ModuleKeyBind.label(cfg), () -> class_310.method_1551().method_1507(new KeyCaptureScreen(
                class_310.method_1551().field_1755, (key, mouse) -> ModuleKeyBind.save(cfg, key, mouse)))));

        // The label suppliers re-read the config, so the stepper text follows each change as it is
        // made.
        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(cfg.extraString("mode", "TOGGLE")), () -> cycleMode(cfg, 1), () -> cycleMode(cfg, -1)));
        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> perspectiveLabel(cfg.extraString("perspective", "BACK")),
                () -> cyclePerspective(cfg, 1), () -> cyclePerspective(cfg, -1)));
    }

    private static void cycleMode(ModuleConfig cfg, int direction) {
        // An unknown stored value gives index -1. For modes, stepping forward gives floorMod(0, 2)
        // = 0 (TOGGLE) and stepping back gives floorMod(-2, 2) = 0 (TOGGLE).
        int index = MODES.indexOf(cfg.extraString("mode", "TOGGLE"));
        // floorMod keeps a backward step in range. TOGGLE at index 0 stepped by -1 gives
        // floorMod(-1, 2) = 1, which is HOLD.
        cfg.setExtra("mode", MODES.get(Math.floorMod(index + direction, MODES.size())));
    }

    private static void cyclePerspective(ModuleConfig cfg, int direction) {
        int index = PERSPECTIVES.indexOf(cfg.extraString("perspective", "BACK"));
        // With three perspectives, stepping back from an unknown value gives floorMod(-2, 3) = 1,
        // which is FRONT.
        cfg.setExtra("perspective", PERSPECTIVES.get(Math.floorMod(index + direction, PERSPECTIVES.size())));
    }

    private static class_2561 modeLabel(String mode) {
        // The mode names reuse the shortcuts translation keys, so both modules show the same words
        // for hold and toggle.
        return class_2561.method_43471("dorneno.module.simple_f5.mode").method_27693(": ")
                .method_10852(class_2561.method_43471("HOLD".equals(mode) ? "dorneno.shortcuts.mode.hold"
                        : "dorneno.shortcuts.mode.toggle"));
    }

    private static class_2561 perspectiveLabel(String perspective) {
        return class_2561.method_43471("dorneno.module.simple_f5.perspective").method_27693(": ")
                .method_10852(class_2561.method_43471("dorneno.module.simple_f5.perspective." + perspective.toLowerCase()));
    }
}
