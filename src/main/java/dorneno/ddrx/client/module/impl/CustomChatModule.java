/*
 * Defines a chat overlay module that supplies its names, four default color slots and a settings
 * panel, and hands all measuring and drawing to CustomChatRenderer. The render and measure
 * overrides pass true to the renderer, while renderHud and measureHud pass false, so one renderer
 * serves two call paths told apart by that flag. Settings are stored as extra values on
 * ModuleConfig under string keys. The rows built depend on the current mode, so switching mode
 * asks an open ModuleDetailScreen to rebuild them.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

@Environment(EnvType.CLIENT)
public final class CustomChatModule extends OverlayModule {

    public CustomChatModule() {
        super("custom_chat");
    }

    /**
     * Returning false keeps this module out of the shared overlay pass; drawing is expected to
     * come through its own render or renderHud calls.
     */
    @Override
    public boolean usesSharedOverlayPass() {
        return false;
    }

    @Override
    public boolean isPositionable() {
        return false;
    }

    @Override
    public boolean isScalable() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.custom_chat.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.custom_chat.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("name_highlight", class_2561.method_43471("dorneno.module.custom_chat.color.name_highlight"), 0xFFFFD36A),
                new ColorSlot("message_highlight", class_2561.method_43471("dorneno.module.custom_chat.color.message_highlight"), 0xFFFFE08A),
                new ColorSlot("own_bubble", class_2561.method_43471("dorneno.module.custom_chat.color.own_bubble"), 0x332F6FED),
                new ColorSlot("other_bubble", class_2561.method_43471("dorneno.module.custom_chat.color.other_bubble"), 0x2816181F));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return CustomChatRenderer.measure(font, cfg, true);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        CustomChatRenderer.render(gfx, font, x, y, cfg, true);
    }

    /**
     * Public entry that draws with the flag set to false; it should be paired with measureHud, not
     * measure.
     */
    public void renderHud(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        CustomChatRenderer.render(gfx, font, x, y, cfg, false);
    }

    public ModuleSize measureHud(class_327 font, ModuleConfig cfg) {
        return CustomChatRenderer.measure(font, cfg, false);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // Runs first so that the reads below find stored values, falling back to the literal
        // defaults passed to extraInt.
        CustomChatRenderer.ensureDefaults(cfg);

        // Mode switcher
        host.addRow(new ValueStepper(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                () -> modeLabel(cfg),
                () -> cycleMode(cfg, 1),
                () -> cycleMode(cfg, -1)));

        // Chat Size
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                50.0, 200.0, 5.0, cfg.extraInt("chatSize", 100),
                v -> class_2561.method_43469("dorneno.module.custom_chat.chat_size", v.intValue()),
                v -> cfg.setExtra("chatSize", (int) Math.round(v))));

        // Mode-specific sliders + toggles
        boolean bubbles = CustomChatRenderer.isBubbles(cfg);
        // The bubble mode shows only two toggles, while the normal mode adds width and opacity
        // sliders plus a heads toggle. The messageAnimations key is shared by both branches, so
        // its value carries over across a mode switch.
        if (bubbles) {
            addToggle(host, cfg, "messageAnimations", true, "dorneno.module.custom_chat.message_animations");
            addToggle(host, cfg, "showTime", false, "dorneno.module.custom_chat.show_time");
        } else {
            host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                    120.0, 420.0, 10.0, cfg.extraInt("chatWidth", 280),
                    v -> class_2561.method_43469("dorneno.module.custom_chat.chat_width", v.intValue()),
                    v -> cfg.setExtra("chatWidth", (int) Math.round(v))));
            host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                    10.0, 100.0, 1.0, cfg.extraInt("bgOpacity", 38),
                    v -> class_2561.method_43469("dorneno.module.custom_chat.bg_opacity", v.intValue()),
                    v -> cfg.setExtra("bgOpacity", (int) Math.round(v))));
            addToggle(host, cfg, "messageAnimations", true, "dorneno.module.custom_chat.message_animations");
            addToggle(host, cfg, "showHeads", true, "dorneno.module.custom_chat.show_heads");
        }

        // These shared rows come after the mode rows, so their vertical place shifts with the
        // mode.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                4.0, 24.0, 1.0, cfg.extraInt("maxLines", 12),
                v -> class_2561.method_43469("dorneno.module.custom_chat.max_lines", v.intValue()),
                v -> cfg.setExtra("maxLines", (int) Math.round(v))));
        addToggle(host, cfg, "namePing", true, "dorneno.module.custom_chat.name_ping");
        addToggle(host, cfg, "nameHighlight", true, "dorneno.module.custom_chat.name_highlight");
    }

    private static void addToggle(SettingsRowHost host, ModuleConfig cfg, String key, boolean def, String langKey) {
        // One nextRowY call gives the label and the toggle the same y, so together they take a
        // single row.
        int ry = host.nextRowY();
        host.label(class_2561.method_43471(langKey), ry);
        // Right-aligns the switch: with rowX 10, rowWidth 200 and toggleWidth 30, it starts at x
        // 180.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), ry, host.toggleWidth(), host.widgetHeight(),
                cfg.extraBoolean(key, def), v -> cfg.setExtra(key, v.booleanValue())).cornerRadius(6));
    }

    private static class_2561 modeLabel(ModuleConfig cfg) {
        boolean bubbles = CustomChatRenderer.isBubbles(cfg);
        return class_2561.method_43471("dorneno.module.custom_chat.mode")
                .method_27693(": ")
                .method_10852(class_2561.method_43471(
                        bubbles ? "dorneno.module.custom_chat.mode.bubbles" : "dorneno.module.custom_chat.mode.normal"));
    }

    private static void cycleMode(ModuleConfig cfg, int delta) {
        // The new mode depends only on the current one, so both the +1 and -1 stepper actions flip
        // between BUBBLES and NORMAL.
        boolean bubbles = CustomChatRenderer.isBubbles(cfg);
        cfg.setExtra("mode", bubbles ? "NORMAL" : "BUBBLES");
        // The row set differs by mode, so an open ModuleDetailScreen must rebuild it. On any other
        // screen, only the stored value changes.
        if (class_310.method_1551().field_1755 instanceof ModuleDetailScreen detail) detail.reloadSettingsRows();
    }
}
