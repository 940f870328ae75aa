/*
 * Draws an overlay list of active effects, one row per effect with an icon and a "name time"
 * label, and fades rows in and out as effects start and end. Both measure and render first force a
 * visible background and then call syncRows. syncRows rebuilds the shared rows map from the
 * player's effects, or from three fixed sample effects while an editor screen is open. It also
 * advances each row's visibility animation at most once per UI frame. Row heights are scaled by
 * visibility, so the size reported by measure matches the layout drawn by render.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_9848;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.ColorUtil;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;

@Environment(EnvType.CLIENT)
public final class EffectsModule extends OverlayModule {
    public static final String ID = "effects";

    private static final int ICON_SIZE = 9;
    private static final int ICON_GAP = 3;
    private static final int ROW_H = 12;
    private static final int MIN_WIDTH = 72;
    private static final float ROW_ANIM_SPEED = 16f;
    private static final int TEXT_COLOR = 0xFFDDDDDD;

    /**
     * Keyed by effectKey, with insertion order as display order; syncRows puts active rows first
     * and fading-out rows after them.
     */
    private final Map<String, EffectRow> rows = new LinkedHashMap<>();
    /**
     * Frame id of the last animation tick, so that measure and render calling syncRows in the same
     * frame advance the animation only once.
     */
    private int lastAnimFrame = -1;

    public EffectsModule() {
        super(ID);
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.effects.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.effects.description");
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // Runs before the empty check, so even a zero-size result leaves the config's background
        // switched away from NONE.
        ensureVisibleBackground(cfg);
        syncRows(cfg);

        boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
        List<EffectRow> visible = displayRows();
        if (visible.isEmpty()) {
            if (hideEmpty) {
                return new ModuleSize(0, 0);
            }
            class_2561 none = DorneNoFonts.ui(class_2561.method_43471("dorneno.module.effects.none"));
            return new ModuleSize(Math.max(MIN_WIDTH, font.method_27525(none)), ROW_H);
        }

        int width = MIN_WIDTH;
        float height = 0f;
        for (EffectRow row : visible) {
            float v = row.visibility.get();
            // Partly faded rows add partial height; two full rows and one at 0.5 give 12 + 12 + 6
            // = 30.
            height += ROW_H * v;
            int lineW = ICON_SIZE + ICON_GAP + font.method_1727(row.label());
            width = Math.max(width, lineW);
        }
        // Clamped to at least 1, so rows that are nearly faded out still report a nonzero height.
        return new ModuleSize(width, Math.max(1, Math.round(height)));
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        ensureVisibleBackground(cfg);
        syncRows(cfg);

        boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
        List<EffectRow> visible = displayRows();
        if (visible.isEmpty()) {
            if (hideEmpty) {
                return;
            }
            class_2561 none = DorneNoFonts.ui(class_2561.method_43471("dorneno.module.effects.none"));
            int textY = y + (ROW_H - font.field_2000) / 2;
            OverlayText.draw(gfx, font, none, x, textY, 0x80FFFFFF, cfg);
            return;
        }

        float yCursor = 0f;
        for (EffectRow row : visible) {
            float v = row.visibility.get();
            // Same 0.01 cutoff as displayRows and the removal in syncRows, so a row under it takes
            // no space here or in measure.
            if (v < 0.01f) {
                continue;
            }
            int ry = y + Math.round(yCursor);
            drawRow(gfx, font, x, ry, row, v, cfg);
            // Advancing by the scaled height makes rows below a fading row slide up as it shrinks.
            yCursor += ROW_H * v;
        }
    }

    private void drawRow(class_332 gfx, class_327 font, int x, int ry, EffectRow row, float alpha,
                         ModuleConfig cfg) {
        // Offsets the 9-pixel icon 1 pixel into the 12-pixel row so it sits roughly centred.
        int iconY = ry + 1;
        int textY = ry + (ROW_H - font.field_2000) / 2;
        // Alpha is scaled to 0..255, so visibility 0.5 gives alpha 128.
        int color = ColorUtil.withAlpha(TEXT_COLOR, Math.round(alpha * 255));

        class_2960 sprite = class_329.method_71644(row.effect);
        gfx.method_52707(
                class_10799.field_56883,
                sprite,
                x,
                iconY,
                ICON_SIZE,
                ICON_SIZE,
                class_9848.method_61317(alpha));

        class_2561 label = DorneNoFonts.ui(class_2561.method_43470(row.label()));
        OverlayText.draw(gfx, font, label, x + ICON_SIZE + ICON_GAP, textY, color, cfg);
    }

    private static void ensureVisibleBackground(ModuleConfig cfg) {
        // Mutates the shared config, so users cannot keep this module at NONE; it is reset every
        // measure and render.
        if (cfg.backgroundMode == BackgroundMode.NONE) {
            cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
        int ry = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.effects.hide_empty"), ry);
        // Right-aligned in the settings row; its default of true matches the hideEmpty default
        // read in measure and render.
        host.addRow(new ToggleSwitch(
                host.rowX() + host.rowWidth() - host.toggleWidth(),
                ry,
                host.toggleWidth(),
                host.widgetHeight(),
                hideEmpty,
                v -> cfg.setExtra("hideEmpty", v.booleanValue()))
                .cornerRadius(6));
    }

    private void syncRows(ModuleConfig cfg) {
        List<class_1293> effects = activeEffects();
        Map<String, class_1293> activeByKey = new LinkedHashMap<>();
        for (class_1293 eff : effects) {
            // If two effects map to the same key, the later one in the list replaces the earlier
            // one.
            activeByKey.put(effectKey(eff), eff);
        }

        boolean preview = isPreviewContext();
        boolean animate = !preview && UiMotion.overlayMotionEnabled(cfg);

        for (Map.Entry<String, class_1293> entry : activeByKey.entrySet()) {
            EffectRow row = rows.get(entry.getKey());
            if (row == null) {
                row = new EffectRow(entry.getKey(), entry.getValue());
                // New rows start hidden and fade in when animating; otherwise they appear at full
                // visibility straight away.
                row.visibility.snap(animate ? 0f : 1f);
                rows.put(entry.getKey(), row);
            } else {
                row.update(entry.getValue());
            }
            // Re-targeting every active row to 1 lets a row that was fading out fade back in if
            // its effect returns.
            row.visibility.setTarget(1f);
        }

        for (EffectRow row : rows.values()) {
            if (!activeByKey.containsKey(row.key)) {
                row.visibility.setTarget(0f);
            }
        }

        int frame = UiMotion.frameId();
        // Ticks happen only when animating and only on the first sync of a new frame id.
        boolean advance = animate && frame != lastAnimFrame;
        if (advance) {
            lastAnimFrame = frame;
        }

        Iterator<Map.Entry<String, EffectRow>> it = rows.entrySet().iterator();
        while (it.hasNext()) {
            EffectRow row = it.next().getValue();
            boolean alive = activeByKey.containsKey(row.key);
            if (animate) {
                if (advance) {
                    row.visibility.tick(ROW_ANIM_SPEED);
                }
            } else {
                // Without animation, visibility jumps straight to its end value, so ended rows
                // drop to 0 and are removed just below.
                row.visibility.snap(alive ? 1f : 0f);
            }
            // Rows are removed only once inactive and nearly invisible, so a fading row stays in
            // the map until its fade ends.
            if (!alive && row.visibility.get() < 0.01f) {
                it.remove();
            }
        }

        // Active effects first in their current order, fading-out rows after them
        Map<String, EffectRow> reordered = new LinkedHashMap<>();
        for (String key : activeByKey.keySet()) {
            EffectRow row = rows.get(key);
            if (row != null) {
                reordered.put(key, row);
            }
        }
        for (Map.Entry<String, EffectRow> entry : rows.entrySet()) {
            if (!reordered.containsKey(entry.getKey())) {
                reordered.put(entry.getKey(), entry.getValue());
            }
        }
        rows.clear();
        rows.putAll(reordered);
    }

    private List<EffectRow> displayRows() {
        List<EffectRow> list = new ArrayList<>(rows.size());
        for (EffectRow row : rows.values()) {
            if (row.visibility.get() >= 0.01f) {
                list.add(row);
            }
        }
        return list;
    }

    private static boolean isPreviewContext() {
        // Treats the overlay editor and module detail screens as preview, which shows sample
        // effects and turns animation off.
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    private static List<class_1293> activeEffects() {
        if (isPreviewContext()) {
            return previewEffects();
        }
        class_1657 player = class_310.method_1551().field_1724;
        if (player == null) {
            return List.of();
        }
        Collection<class_1293> effects = player.method_6026();
        List<class_1293> sorted = new ArrayList<>(effects);
        // Negative durations become MAX_VALUE and the order is reversed, so unlimited effects come
        // first, then those with the most ticks left.
        sorted.sort(Comparator.comparingInt((class_1293 e) -> e.method_5584() < 0 ? Integer.MAX_VALUE : e.method_5584()).reversed());
        return sorted;
    }

    private static List<class_1293> previewEffects() {
        // Sample data for the editor: 3600 ticks with amplifier 1 shows "II 3:00", 1800 ticks
        // shows "1:30" and 900 ticks shows "45s".
        return List.of(
                new class_1293(class_1294.field_5904, 20 * 60 * 3, 1),
                new class_1293(class_1294.field_5910, 20 * 60 * 3 / 2, 0),
                new class_1293(class_1294.field_5924, 20 * 45, 0));
    }

    private static String effectKey(class_1293 eff) {
        // Uses the registry key's identifier when one exists; otherwise it falls back to the
        // identity hash of the effect holder, which lasts only as long as that object.
        return eff.method_5579().method_40230()
                .map(key -> key.method_29177().toString())
                .orElseGet(() -> Integer.toHexString(System.identityHashCode(eff.method_5579())));
    }

    private static String formatTime(int ticks) {
        // Negative tick counts and anything over 36000 ticks (30 minutes) show as infinity instead
        // of a time.
        if (ticks < 0 || ticks > 20 * 60 * 30) {
            return "\u221e";
        }
        int seconds = ticks / 20;
        int mins = seconds / 60;
        int secs = seconds % 60;
        // 20 ticks per second: 3700 ticks is 185 seconds, giving "3:05"; 600 ticks gives "30s".
        return mins > 0 ? mins + ":" + String.format("%02d", secs) : secs + "s";
    }

    @Environment(EnvType.CLIENT)
    private static final class EffectRow {
        final String key;
        /**
         * Starts at 0; syncRows sets its first value with snap right after construction.
         */
        final AnimFloat visibility = new AnimFloat(0f);

        class_6880<class_1291> effect;
        String name = "";
        String time = "";

        EffectRow(String key, class_1293 instance) {
            this.key = key;
            update(instance);
        }

        void update(class_1293 instance) {
            effect = instance.method_5579();
            // Name and time are rebuilt from the instance on each update, so the countdown text
            // follows the live duration.
            name = effect.comp_349().method_5560().getString();
            int amplifier = instance.method_5578();
            // Amplifier 0 adds no numeral; amplifier 1 appends "II", since the shown level is
            // amplifier plus one.
            if (amplifier > 0) {
                name = name + " " + toRoman(amplifier + 1);
            }
            time = formatTime(instance.method_5584());
        }

        String label() {
            return name + " " + time;
        }

        private static String toRoman(int value) {
            return switch (value) {
                case 1 -> "I";
                case 2 -> "II";
                case 3 -> "III";
                case 4 -> "IV";
                case 5 -> "V";
                case 6 -> "VI";
                case 7 -> "VII";
                case 8 -> "VIII";
                case 9 -> "IX";
                case 10 -> "X";
                // Levels above 10 fall back to plain decimal digits.
                default -> String.valueOf(value);
            };
        }
    }
}
