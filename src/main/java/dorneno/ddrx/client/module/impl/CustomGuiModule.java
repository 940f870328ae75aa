/*
 * Configures and previews restyled vanilla GUI pieces: container slots, the hotbar and health
 * hearts. The static accessors read each setting from a ModuleConfig and fall back to the DEFAULT_
 * constants. previewStyle bundles those values into a CustomGuiSupport.Style, which render passes
 * to each VanillaGuiRenderer call so the preview follows the current config. buildExtraSettings
 * creates widgets whose callbacks write back into the same cfg. Handlers that change which rows
 * exist, or what they show, also save and rebuild the open detail screen.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.HudHeartTint;
import dorneno.ddrx.client.render.VanillaGuiRenderer;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

@Environment(EnvType.CLIENT)
public final class CustomGuiModule extends OverlayModule {

    public static final String ID = "custom_gui";
    /**
     * Packed ARGB ints, returned by the colour accessors when cfg has no stored value for the key.
     */
    public static final int DEFAULT_MAIN_COLOR = 0x5A01161E;
    public static final int DEFAULT_ACCENT_COLOR = 0xFF5B9BD5;
    public static final int DEFAULT_CURSOR_COLOR = 0xC0FFFFFF;
    public static final int DEFAULT_HEART_COLOR = 0xFFFF4C4C;
    public static final int DEFAULT_GOLD_HEART_COLOR = 0xFFFFD147;
    /**
     * Percentage; backgroundOpacity clamps any stored value into 0..100.
     */
    public static final int DEFAULT_BACKGROUND_OPACITY = 70;

    /**
     * Preview layout in GUI pixels: an 18-pixel slot pitch around 16-pixel slot chrome, a 22-pixel
     * hotbar strip, 4-pixel gaps between bands and 9-pixel hearts.
     */
    private static final int PREVIEW_PAD = 7;
    private static final int PREVIEW_SLOT = 18;
    private static final int PREVIEW_HOTBAR_H = 22;
    private static final int PREVIEW_GAP = 4;
    private static final int PREVIEW_HEART = 9;

    public CustomGuiModule() {
        super(ID);
    }

    /**
     * The module is never a HUD element or positionable, but its detail screen shows the preview
     * drawn by render.
     */
    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public boolean showsDetailPreview() {
        return true;
    }

    @Override
    public boolean isPositionable() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.custom_gui.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.custom_gui.description");
    }

    @Override
    public ModuleAvailability availability() {
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // The size uses only constants, so font and cfg do not change it: w = 7*2 + max(162, 182)
        // = 196 and h = 14 + 54 + 4 + 22 + 4 + 9 = 107.
        int gridW = 9 * PREVIEW_SLOT;
        int gridH = 3 * PREVIEW_SLOT;
        int w = PREVIEW_PAD * 2 + Math.max(gridW, 182);
        int h = PREVIEW_PAD * 2 + gridH + PREVIEW_GAP + PREVIEW_HOTBAR_H + PREVIEW_GAP + PREVIEW_HEART;
        return new ModuleSize(w, h);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        CustomGuiSupport.Style style = previewStyle(cfg);
        // render reuses measure so the background and the centering below use the same 196x107
        // box.
        ModuleSize size = measure(font, cfg);

        VanillaGuiRenderer.drawContainerBackgroundCpu(gfx, style,
                x, y, x + size.width(), y + size.height());

        // With width 196 the slack is (196 - 14 - 162) / 2 = 10, so gridX = x + 17. Math.max keeps
        // the grid from moving left if the box were ever narrower than the grid.
        int gridX = x + PREVIEW_PAD + Math.max(0, (size.width() - PREVIEW_PAD * 2 - 9 * PREVIEW_SLOT) / 2);
        int gridY = y + PREVIEW_PAD;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                int sx = gridX + col * PREVIEW_SLOT + 1;
                int sy = gridY + row * PREVIEW_SLOT + 1;
                VanillaGuiRenderer.drawSlotChrome(gfx, sx, sy, 16, style);
            }
        }
        // The 24x24 highlight is centred on the top-left slot: the slot starts at gridX + 1, and
        // (24 - 16) / 2 = 4 pixels overhang on each side.
        VanillaGuiRenderer.drawSlotHighlight(gfx,
                class_2960.method_60656("container/slot_highlight_front"),
                gridX + 1 - 4, gridY + 1 - 4, 24, 24, style);

        int barW = 182;
        // (196 - 182) / 2 = 7, so the 182-pixel bar lines up with the padding edge.
        int barX = x + (size.width() - barW) / 2;
        int barY = gridY + 3 * PREVIEW_SLOT + PREVIEW_GAP;
        VanillaGuiRenderer.drawHotbarBackground(gfx, barX, barY, barW, PREVIEW_HOTBAR_H, style);
        // The selection frame is offset by -1 and drawn at 24x23, one pixel wider than the
        // 22-pixel strip, over the first hotbar slot.
        VanillaGuiRenderer.drawHotbarSelection(gfx, barX - 1, barY - 1, 24, 23, style);

        int heartY = barY + PREVIEW_HOTBAR_H + PREVIEW_GAP;
        int heartX = barX + 2;
        // Hearts sit 10 pixels apart. At each position the container is drawn first and the fill
        // sprites on top of it. The third heart layers full and then frozen_full.
        previewHeart(gfx, "hud/heart/container", heartX, heartY);
        previewHeart(gfx, "hud/heart/full", heartX, heartY);
        previewHeart(gfx, "hud/heart/container", heartX + 10, heartY);
        previewHeart(gfx, "hud/heart/absorbing_full", heartX + 10, heartY);
        previewHeart(gfx, "hud/heart/container", heartX + 20, heartY);
        previewHeart(gfx, "hud/heart/full", heartX + 20, heartY);
        previewHeart(gfx, "hud/heart/frozen_full", heartX + 20, heartY);
    }

    /**
     * HudHeartTint.consumePreview is tried first. Only when it returns false is the sprite drawn
     * directly with an opaque white tint.
     */
    private static void previewHeart(class_332 gfx, String path, int x, int y) {
        class_2960 sprite = class_2960.method_60656(path);
        if (!HudHeartTint.consumePreview(gfx, sprite, x, y, PREVIEW_HEART, PREVIEW_HEART)) {
            VanillaGuiRenderer.blitSpriteTinted(gfx, sprite, x, y, PREVIEW_HEART, PREVIEW_HEART, 0xFFFFFFFF);
        }
    }

    /**
     * The mode is stored by enum name. CLASSIC is both the default name for an absent key and the
     * fallback handed to fromName.
     */
    public static GuiColorMode colorMode(ModuleConfig cfg) {
        return GuiColorMode.fromName(cfg.extraString("colorMode", GuiColorMode.CLASSIC.name()), GuiColorMode.CLASSIC);
    }

    public static int mainColor(ModuleConfig cfg) {
        return cfg.textColor("main", DEFAULT_MAIN_COLOR);
    }

    public static int accentColor(ModuleConfig cfg) {
        return cfg.textColor("accent", DEFAULT_ACCENT_COLOR);
    }

    public static int cursorColor(ModuleConfig cfg) {
        return cfg.textColor("cursor", DEFAULT_CURSOR_COLOR);
    }

    public static int heartColor(ModuleConfig cfg) {
        return cfg.textColor("heart", DEFAULT_HEART_COLOR);
    }

    public static int goldHeartColor(ModuleConfig cfg) {
        return cfg.textColor("goldHeart", DEFAULT_GOLD_HEART_COLOR);
    }

    public static int backgroundOpacity(ModuleConfig cfg) {
        // A stored value of 150 becomes 100, and -5 becomes 0.
        return Math.max(0, Math.min(100, cfg.extraInt("backgroundOpacity", DEFAULT_BACKGROUND_OPACITY)));
    }

    public static boolean hotbarStyle(ModuleConfig cfg) {
        return cfg.extraBoolean("hotbarStyle", false);
    }

    public static boolean smoothInventory(ModuleConfig cfg) {
        return cfg.extraBoolean("smoothInventory", false);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int rowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.custom_gui.color_mode"), rowY);
        host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth(), host.widgetHeight(),
                () -> colorMode(cfg).label(),
                () -> {
                    // Changing the mode also rebuilds the rows, because the main colour row below
                    // exists only in CUSTOM mode.
                    cfg.setExtra("colorMode", colorMode(cfg).next().name());
                    ConfigManager.save();
                    refreshDetailScreen();
                },
                () -> {
                    cfg.setExtra("colorMode", colorMode(cfg).previous().name());
                    ConfigManager.save();
                    refreshDetailScreen();
                }));

        rowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.settings.render_style"), rowY);
        host.addRow(new ValueStepper(host.rowX(), rowY, host.rowWidth(), host.widgetHeight(),
                () -> class_2561.method_43471(cfg.renderStyle.translationKey()),
                () -> {
                    // Render style steps save the config but keep the current rows, since no row
                    // depends on the style.
                    cfg.renderStyle = cfg.renderStyle.next();
                    ConfigManager.save();
                },
                () -> {
                    cfg.renderStyle = cfg.renderStyle.previous();
                    ConfigManager.save();
                }));

        host.section(class_2561.method_43471("dorneno.module.custom_gui.section.inventory"));
        // The slider runs 0..100 in steps of 1 and stores the rounded value, so 42.6 is saved as
        // 43.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                0.0, 100.0, 1.0, backgroundOpacity(cfg),
                v -> class_2561.method_43469("dorneno.module.custom_gui.background_opacity", v.intValue()),
                v -> cfg.setExtra("backgroundOpacity", (int) Math.round(v))));
        host.addColorRow(class_2561.method_43471("dorneno.module.custom_gui.accent_color"),
                accentColor(cfg), true, argb -> cfg.setTextColor("accent", argb));
        host.addColorRow(class_2561.method_43471("dorneno.module.custom_gui.cursor_color"),
                cursorColor(cfg), true, argb -> cfg.setTextColor("cursor", argb));
        // Rows are built once per call. The main colour row therefore appears or disappears only
        // after the mode stepper rebuilds them through refreshDetailScreen.
        if (colorMode(cfg) == GuiColorMode.CUSTOM) {
            host.addColorRow(class_2561.method_43471("dorneno.module.custom_gui.main_color"),
                    mainColor(cfg), true, argb -> cfg.setTextColor("main", argb));
        }
        rowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.custom_gui.smooth_inventory"), rowY);
        // Toggles are right-aligned: their x is rowX + rowWidth - toggleWidth.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), rowY,
                host.toggleWidth(), host.widgetHeight(), smoothInventory(cfg),
                v -> cfg.setExtra("smoothInventory", v.booleanValue())));

        host.section(class_2561.method_43471("dorneno.module.custom_gui.section.hotbar"));
        rowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.custom_gui.hotbar_style"), rowY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), rowY,
                host.toggleWidth(), host.widgetHeight(), hotbarStyle(cfg),
                v -> cfg.setExtra("hotbarStyle", v.booleanValue())));

        host.section(class_2561.method_43471("dorneno.module.custom_gui.section.hearts"));
        host.addColorRow(class_2561.method_43471("dorneno.module.custom_gui.heart_color"),
                heartColor(cfg), false, argb -> cfg.setTextColor("heart", argb));
        host.addColorRow(class_2561.method_43471("dorneno.module.custom_gui.gold_heart_color"),
                goldHeartColor(cfg), false, argb -> cfg.setTextColor("goldHeart", argb));
        host.addRow(new PillButton(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
                class_2561.method_43471("dorneno.module.custom_gui.reset_hearts"), () -> {
            // Clearing both keys makes heartColor and goldHeartColor return their defaults again.
            // The rebuild lets the colour rows show those defaults.
            cfg.clearTextColor("heart");
            cfg.clearTextColor("goldHeart");
            ConfigManager.save();
            refreshDetailScreen();
        }));
    }

    /**
     * Blur comes from the global config rather than from this module's cfg.
     */
    private static CustomGuiSupport.Style previewStyle(ModuleConfig cfg) {
        return new CustomGuiSupport.Style(
                colorMode(cfg),
                cfg.renderStyle,
                mainColor(cfg),
                accentColor(cfg),
                cursorColor(cfg),
                backgroundOpacity(cfg),
                ConfigManager.get().blurEnabled,
                false);
    }

    /**
     * This does nothing unless the current screen is a ModuleDetailScreen.
     */
    private static void refreshDetailScreen() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof ModuleDetailScreen detail) {
            detail.reloadSettingsRows();
        }
    }
}
