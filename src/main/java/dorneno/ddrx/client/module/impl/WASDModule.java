/*
 * Draws four movement keys as small boxes in an inverted-T layout, lighting each one while its key
 * binding reports pressed. render reads the four bindings from the client options and places the
 * keys using the same KEY_SIZE and GAP as measure. drawKey turns the pressed state into fill,
 * border and label colours. drawKeyChrome then picks the surface renderer from the configured
 * surface design and effective render style.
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

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.SurfaceDesign;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Shows a W / A / S / D "movement keys" layout on the HUD, lighting up each
 * key as that key is actually held. Pressed keys get a distinct tint
 * (customizable in settings).
 *
 * <pre>
 *      [W]
 *  [A] [S] [D]
 * </pre>
 */
@Environment(EnvType.CLIENT)
public final class WASDModule extends OverlayModule {
    /**
     * These constants drive both measure and render; the layout is always 46 by 30 pixels.
     */
    private static final int KEY_SIZE = 14;
    private static final int GAP = 2;
    /**
     * Applies only under ROUNDED_PIXELS; every other design draws square keys.
     */
    private static final int KEY_RADIUS = 2;

    public WASDModule() {
        super("wasd");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.wasd.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.wasd.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        // The slot default matches the fallback passed to cfg.textColor in render, so an unset
        // colour looks the same in both places.
        return List.of(new ColorSlot("active", class_2561.method_43471("dorneno.module.wasd.active_color"), 0xFF7EE081));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // width: A S D side by side (3 keys + 2 gaps); height: W row + gap + ASD row
        return new ModuleSize(3 * KEY_SIZE + 2 * GAP, (KEY_SIZE + GAP) + KEY_SIZE);
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, ModuleConfig cfg) {
        class_310 mc = class_310.method_1551();
        int activeColor = cfg.textColor("active", 0xFF7EE081);
        // Unpressed labels are white at alpha 0x40, about a quarter opacity.
        int inactiveColor = 0x40FFFFFF;

        class_304 kw = mc.field_1690.field_1894;
        class_304 ks = mc.field_1690.field_1881;
        class_304 ka = mc.field_1690.field_1913;
        class_304 kd = mc.field_1690.field_1849;

        // W centered on top, row of A S D below
        int cx = x + KEY_SIZE + GAP;
        // cx is x + 16, so W sits above S. A is at x, S at cx and D at cx + 16, and the second row
        // starts at y + 16.
        drawKey(g, font, cx, y, KEY_SIZE, KEY_SIZE, "W", kw.method_1434(), activeColor, inactiveColor, cfg);
        drawKey(g, font, x, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "A", ka.method_1434(), activeColor, inactiveColor, cfg);
        drawKey(g, font, cx, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "S", ks.method_1434(), activeColor, inactiveColor, cfg);
        drawKey(g, font, cx + KEY_SIZE + GAP, y + KEY_SIZE + GAP, KEY_SIZE, KEY_SIZE, "D", kd.method_1434(), activeColor, inactiveColor, cfg);
    }

    private void drawKey(class_332 g, class_327 font, int x, int y, int w, int h, String label,
                         boolean active, int activeColor, int inactiveColor, ModuleConfig cfg) {
        // A pressed key keeps the active colour's RGB but forces alpha 0xA0; for example,
        // 0xFF7EE081 becomes 0xA07EE081.
        int fill = active ? ((activeColor & 0x00FFFFFF) | 0xA0000000) : 0x26FFFFFF;
        int border = active ? activeColor : 0x40FFFFFF;
        int radius = keyRadius(cfg);
        drawKeyChrome(g, x, y, x + w, y + h, radius, fill, border, cfg);
        // Key labels use the DorneNo UI font.
        class_2561 txt = DorneNoFonts.ui(class_2561.method_43470(label)
                .method_27694(s -> s.method_36139(active ? activeColor : inactiveColor)));
        // Centring uses integer division; a 5-pixel label in a 14-pixel key starts 4 pixels in,
        // and a label wider than the key starts left of it.
        int tx = x + (w - font.method_27525(txt)) / 2;
        int ty = y + (h - font.field_2000) / 2;
        OverlayText.draw(g, font, txt, tx, ty, 0xFFFFFFFF, cfg);
    }

    private static void drawKeyChrome(class_332 g, int x1, int y1, int x2, int y2, int radius,
                                      int fill, int border, ModuleConfig cfg) {
        SurfaceDesign design = SurfaceDesign.orDefault(cfg.surfaceDesign);
        // Glass panels appear only for ROUNDED_PIXELS combined with an EPIC or NORMAL effective
        // style; every other case falls through to the plain fill and outline.
        if (design == SurfaceDesign.ROUNDED_PIXELS) {
            RenderStyle style = UiGraphicsStatus.effective(cfg.renderStyle);
            if (style == RenderStyle.EPIC) {
                // The liquid-glass path ignores the border colour and the outline settings.
                GlassPanel.liquidGlassPanel(g, x1, y1, x2, y2, radius, fill, false);
                return;
            }
            if (style == RenderStyle.NORMAL) {
                // Thickness is rounded with a floor of 1, so 0.4 becomes 1 and 2.6 becomes 3.
                int thickness = Math.max(1, Math.round(cfg.outlineThickness));
                GlassPanel.frostPanel(g, x1, y1, x2, y2, radius, fill, CornerMask.ALL, cfg.outlineEnabled, border, thickness);
                return;
            }
        }
        // The fallback always draws a 1-pixel outline on all sides, whatever cfg.outlineEnabled
        // says.
        PerformanceSurface.fill(g, x1, y1, x2, y2, radius, fill);
        PerformanceSurface.outline(g, x1, y1, x2, y2, radius, border, 1, CornerMask.ALL, true, true, true, true);
    }

    private static int keyRadius(ModuleConfig cfg) {
        if (SurfaceDesign.orDefault(cfg.surfaceDesign) != SurfaceDesign.ROUNDED_PIXELS) return 0;
        return KEY_RADIUS;
    }
}
