/*
 * Shortcuts live in the module config as one JSON list under the "entries" extra. Both tick and
 * the settings rows parse that list again through loadEntries, so no parsed list is kept on the
 * module. tick compares each key's current state with wasDown to find press and release edges, and
 * it uses toggleActive to remember which continuous toggles are applied. The settings rows edit
 * one list that is loaded when the rows are built, and each edit writes the whole list back with
 * saveEntries.
 */
package dorneno.ddrx.client.module.impl;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ShortcutEditorScreen;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutAction;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutEntry;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Configurable keyboard shortcuts. Each shortcut has a label, a key, a
 * primitive action and a mode (hold-to-apply or toggle). Unlike the other
 * modules this one draws nothing on the HUD -- it evaluates keys in tick()
 * and applies actions through the {@link ShortcutAction} catalogue.
 */
@Environment(EnvType.CLIENT)
public final class ShortcutsModule extends OverlayModule {
    private static final Gson GSON = new Gson();
    /**
     * The anonymous TypeToken subclass keeps the generic element type, so Gson builds
     * ShortcutEntry objects rather than untyped maps.
     */
    private static final Type LIST_TYPE = new TypeToken<List<ShortcutEntry>>() {
    }.getType();

    /** Key-held state per shortcut id, tracked between ticks. */
    private final Map<String, Boolean> wasDown = new HashMap<>();
    /** Active state for continuous toggles, tracked per shortcut id. */
    private final Map<String, Boolean> toggleActive = new HashMap<>();

    public ShortcutsModule() {
        super("shortcuts");
    }

    /** Settings-only: nothing is drawn on the HUD. */
    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.shortcuts.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.shortcuts.description");
    }

    @Override
    public ModuleAvailability availability() {
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, ModuleConfig cfg) {
        // HUD-invisible; shortcuts produce no overlay.
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // This path is taken when the module is disabled, field_1755 is non-null or field_1724 is
        // null. Any entry whose key was down or whose toggle was on gets release(), even a
        // discrete action, so nothing stays applied while the keys are not being read.
        if (!cfg.enabled || class_310.method_1551().field_1755 != null || class_310.method_1551().field_1724 == null) {
            // Release anything still held or toggled on, then forget all key state.
            List<ShortcutEntry> entries = loadEntries(cfg);
            for (ShortcutEntry entry : entries) {
                if (wasDown.getOrDefault(entry.id, false) || toggleActive.getOrDefault(entry.id, false)) {
                    ShortcutAction.fromName(entry.action).release();
                }
            }
            wasDown.clear();
            toggleActive.clear();
            return;
        }
        // The list is parsed again each tick, so an edit saved from the settings rows takes effect
        // on the next tick.
        List<ShortcutEntry> entries = loadEntries(cfg);
        for (ShortcutEntry entry : entries) {
            ShortcutAction action = ShortcutAction.fromName(entry.action);
            boolean down = entry.isKeyDown();
            boolean prevDown = wasDown.getOrDefault(entry.id, false);

            // A non-continuous action ignores the mode and runs once on the rising edge.
            if (!action.continuous()) {
                // Discrete actions: fire once on press.
                if (down && !prevDown) action.execute();
            } else if ("HOLD".equals(entry.mode)) {
                // Hold: apply on press, release when the key goes up.
                if (down && !prevDown) action.execute();
                // This is the falling edge, so the continuous action stays applied for exactly as
                // long as the key is held.
                if (!down && prevDown) action.release();
            } else {
                // Toggle: each press flips the active state.
                if (down && !prevDown) {
                    // An id with no entry counts as inactive. The first press stores true and
                    // calls execute, and the second press stores false and calls release. Any mode
                    // other than "HOLD", including null, takes this branch.
                    boolean active = !toggleActive.getOrDefault(entry.id, false);
                    toggleActive.put(entry.id, active);
                    if (active) action.execute();
                    else action.release();
                }
            }
            // The state is recorded for every entry whatever branch ran, so the next tick can
            // detect the edge.
            wasDown.put(entry.id, down);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // Every closure below shares this one list, so edits build on each other until the rows
        // are rebuilt and the list is parsed again.
        List<ShortcutEntry> entries = loadEntries(cfg);

        host.addRow(new PillButton(
                host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                class_2561.method_43471("dorneno.shortcuts.add"),
                () -> {
                    class_310 mc = class_310.method_1551();
                    // The callback appends the finished entry to the shared list and saves the
                    // whole list.
                    mc.method_1507(new ShortcutEditorScreen(mc.field_1755, null, entry -> {
                        entries.add(entry);
                        saveEntries(cfg, entries);
                    }));
                }).accent(true));

        for (ShortcutEntry entry : entries) {
            int rowY = host.nextRowY();
            ShortcutAction[] actions = ShortcutAction.values();

            // Action stepper: [KEY] Label — cycles through all actions.
            host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth() - host.toggleWidth() - 4, host.widgetHeight(),
                    () -> {
                        ShortcutAction cur = ShortcutAction.fromName(entry.action);
                        return class_2561.method_43470("[" + entry.keyName() + "] " + cur.displayName().getString());
                    },
                    () -> {
                        ShortcutAction cur = ShortcutAction.fromName(entry.action);
                        // The modulo wraps the last action back to the first. With 3 actions,
                        // ordinal 2 gives (2 + 1) % 3 = 0.
                        entry.action = actions[(cur.ordinal() + 1) % actions.length].name();
                        saveEntries(cfg, entries);
                    },
                    () -> {
                        ShortcutAction cur = ShortcutAction.fromName(entry.action);
                        // Adding actions.length before the modulo keeps the index non-negative.
                        // With 3 actions, ordinal 0 gives (0 - 1 + 3) % 3 = 2.
                        int idx = (cur.ordinal() - 1 + actions.length) % actions.length;
                        entry.action = actions[idx].name();
                        saveEntries(cfg, entries);
                    }));

            // Mode toggle button (right of the stepper on the same row).
            int btnX = host.rowX() + host.rowWidth() - host.toggleWidth() - 2;
            host.addRow(new PillButton(
                    btnX, rowY, host.toggleWidth(), host.widgetHeight(),
                    () -> "HOLD".equals(entry.mode) ? "Hold" : "Tog.",
                    () -> {
                        // Any mode that is not "HOLD", including null, becomes "HOLD".
                        entry.mode = "HOLD".equals(entry.mode) ? "TOGGLE" : "HOLD";
                        saveEntries(cfg, entries);
                    }));

            // Remove button (full width, next row).
            host.addRow(new PillButton(
                    host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                    class_2561.method_43469("dorneno.shortcuts.remove", new Object[]{entry.label}),
                    () -> {
                        // Releasing first and then dropping the per-id state stops an applied
                        // action from staying on once tick no longer sees the entry.
                        ShortcutAction.fromName(entry.action).release();
                        wasDown.remove(entry.id);
                        toggleActive.remove(entry.id);
                        entries.remove(entry);
                        saveEntries(cfg, entries);
                    }));
        }
    }

    private static List<ShortcutEntry> loadEntries(ModuleConfig cfg) {
        // A missing key is read as an empty JSON array.
        String json = cfg.extraString("entries", "[]");
        try {
            // Gson yields null for JSON "null", which becomes an empty list. The copy gives
            // callers a list they can change. On any parse error an empty list is returned, and
            // the next save overwrites the stored text.
            List<ShortcutEntry> list = GSON.fromJson(json, LIST_TYPE);
            return list != null ? new ArrayList<>(list) : new ArrayList<>();
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    private static void saveEntries(ModuleConfig cfg, List<ShortcutEntry> entries) {
        // The whole list is serialised each time; nothing is saved one entry at a time.
        cfg.setExtra("entries", GSON.toJson(entries));
    }
}
