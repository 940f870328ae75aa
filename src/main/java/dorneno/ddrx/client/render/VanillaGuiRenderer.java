/*
 * Draws restyled chrome for container screens and the HUD: backgrounds, slot borders, text fields,
 * buttons, creative and recipe-book tabs, and hotbar sprites. Most panel and widget entry points
 * pass through drawStyledWidgetPanel, which picks a glass, frosted or performance drawer from the
 * style's RenderStyle. The private colour helpers derive fills and borders from the Style. Slot
 * frames are built from packed slot coordinates so that adjacent slots share one border line. The
 * hotbar selection position lives in static fields and is eased across calls, so every caller
 * shares one animation.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_465;

import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Vanilla GUI chrome: inventory panels, slots, widgets, creative tabs, HUD.
 *
 * <p>Panels are drawn according to the render style (liquid glass, frosted panel or performance surface).
 * Slot borders are merged across neighbouring slots.
 */
@Environment(EnvType.CLIENT)
public final class VanillaGuiRenderer {

    /**
     * remapLabelColor replaces this exact colour, or any colour whose RGB is 0x404040 or 0x373737
     * at any alpha, with LABEL_LIGHT.
     */
    private static final int VANILLA_LABEL_DARK = 0xFF404040;
    private static final int LABEL_LIGHT = 0xFFE8ECF0;

    /** Vanilla inventory grid pitch. */
    private static final int SLOT_PITCH = 18;

    /** Hotbar grid pitch. */
    private static final int HOTBAR_SLOT_PITCH = 20;

    /** Item icon inside a slot. */
    private static final int ITEM_SIZE = 16;

    /** Hotbar selection slide speed. */
    private static final float HOTBAR_SELECTION_SPEED = 22.0f;

    /**
     * Eased x position of the hotbar selection; resolveSelectionX either snaps it to the target or
     * moves it toward the target.
     */
    private static final AnimFloat smoothSelectionX = new AnimFloat(0f);

    /**
     * Stays false until resolveSelectionX first runs, so the first smooth frame snaps instead of
     * sliding from 0.
     */
    private static boolean smoothSelectionInitialized;
    /**
     * Target from the previous call; a new slide starts only when the target differs from this
     * value.
     */
    private static int lastSelectionTargetX = Integer.MIN_VALUE;

    /** Full hotbar width (9 slots × hotbar pitch); used to take the shortest path when the selection wraps. */
    private static final float HOTBAR_WRAP_SPAN = 180f;

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private VanillaGuiRenderer() {
    }

    /**
     * Uses PanelRenderer with a custom-colour background and the style's blur flag, unlike
     * drawContainerBackgroundCpu, which uses the widget-panel path with radius 6 and a fixed
     * translucent border.
     */
    public static void drawContainerBackground(class_332 gfx, CustomGuiSupport.Style style,
                                               int x1, int y1, int x2, int y2) {
        PanelRenderer.drawPanel(gfx, x1, y1, x2, y2, style.renderStyle(), BackgroundMode.CUSTOM_COLOR,
                style.panelColor(), style.blurEnabled());
    }

    public static void drawContainerBackgroundCpu(class_332 gfx, CustomGuiSupport.Style style,
                                                  int x1, int y1, int x2, int y2) {
        drawStyledWidgetPanel(gfx, x1, y1, x2, y2, 6, style.panelColor(), 0x30D2DEEA, style);
    }

    public static void drawRecipeBookBackground(class_332 gfx, CustomGuiSupport.Style style,
                                                int x1, int y1, int x2, int y2) {
        drawContainerBackgroundCpu(gfx, style, x1, y1, x2, y2);
    }

    /**
     * Draws merged borders around all active slots of the screen's menu.
     */
    public static void drawSlotFrames(class_332 gfx, class_465<?> screen, CustomGuiSupport.Style style) {
        // Each slot's two coordinates are packed into one long, so drawMergedSlotBorders can find
        // neighbours with set lookups.
        List<Long> cells = new ArrayList<>();
        for (class_1735 slot : screen.method_17577().field_7761) {
            // Slots for which method_7682 is false get no frame, and they also do not count as
            // neighbours.
            if (!slot.method_7682()) continue;
            cells.add(packCell(slot.field_7873, slot.field_7872));
        }
        drawMergedSlotBorders(gfx, cells, SLOT_PITCH, slotBorderColor(style));
    }

    /**
     * Single slot border; no merging with neighbouring slots.
     */
    public static void drawSlotChrome(class_332 gfx, int itemX, int itemY, int itemSize, CustomGuiSupport.Style style) {
        drawSlotBorder(gfx, itemX, itemY, itemSize, itemSize, slotBorderColor(style));
    }

    public static void drawRecipeSlotChrome(class_332 gfx, int x, int y, int width, int height, CustomGuiSupport.Style style) {
        // Centres a 16-pixel item inside the given box, clamped to 0..4. A 24×24 box gives
        // (24−16)/2 = 4, an 18×18 box gives 1, a 14×20 box gives a negative value that becomes 0,
        // and 30×30 gives 7, which is capped at 4.
        int inset = Math.max(0, Math.min(4, (Math.min(width, height) - ITEM_SIZE) / 2));
        drawSlotBorder(gfx, x + inset, y + inset, ITEM_SIZE, slotBorderColor(style));
    }

    private static void drawSlotBorder(class_332 gfx, int itemX, int itemY, int itemSize, int color) {
        drawSlotBorder(gfx, itemX, itemY, itemSize, itemSize, color);
    }

    /**
     * The box reaches one pixel past the item on every side. The four rectangles are the top row,
     * left column, bottom row and right column, each one pixel thick. For a 16-pixel item at x =
     * 10, the box spans x = 9 up to 27 exclusive.
     */
    private static void drawSlotBorder(class_332 gfx, int itemX, int itemY, int itemW, int itemH, int color) {
        int x1 = itemX - 1;
        int y1 = itemY - 1;
        int x2 = itemX + itemW + 1;
        int y2 = itemY + itemH + 1;
        gfx.method_25294(x1, y1, x2, y1 + 1, color);
        gfx.method_25294(x1, y1, x1 + 1, y2, color);
        gfx.method_25294(x1, y2 - 1, x2, y2, color);
        gfx.method_25294(x2 - 1, y1, x2, y2, color);
    }

    /**
     * Draws each cell's outer border; where a neighbour exists below or to the right,
     * a single shared line is drawn in the middle of the gap instead.
     */
    private static void drawMergedSlotBorders(class_332 gfx, List<Long> cells, int pitch, int color) {
        // An empty list draws nothing. The set copy gives constant-time neighbour checks, while
        // iteration stays over the list, so a duplicated cell is drawn twice.
        if (cells.isEmpty()) return;
        Set<Long> set = new HashSet<>(cells);
        // With pitch 18, gap = 1 and mid = 17, so a shared line sits in column itemX+17, directly
        // left of the right neighbour's item. With pitch 20, gap = 2 and mid = 18.
        final int mid = ITEM_SIZE + (pitch - ITEM_SIZE) / 2;
        final int gap = (pitch - ITEM_SIZE) / 2;

        for (long packed : cells) {
            int itemX = unpackX(packed);
            int itemY = unpackY(packed);
            boolean hasLeft   = set.contains(packCell(itemX - pitch, itemY));
            boolean hasRight  = set.contains(packCell(itemX + pitch, itemY));
            boolean hasAbove  = set.contains(packCell(itemX, itemY - pitch));
            boolean hasBelow  = set.contains(packCell(itemX, itemY + pitch));

            // When a neighbour exists, the edge runs into the gap far enough to meet the
            // neighbour's own run. With pitch 18, a left neighbour's line ends at column itemX−1
            // and this one starts there, so horizontal lines continue unbroken across the gap.
            int x1 = hasLeft  ? (itemX - gap) : (itemX - 1);
            int x2 = hasRight ? (itemX + mid + 1) : (itemX + ITEM_SIZE + 1);
            int y1 = hasAbove ? (itemY - gap) : (itemY - 1);
            int y2 = hasBelow ? (itemY + mid + 1) : (itemY + ITEM_SIZE + 1);

            // The top edge is drawn only when no slot is above. Otherwise the slot above draws the
            // shared line through its own hasBelow branch, so the line is drawn once.
            if (!hasAbove) gfx.method_25294(x1, itemY - 1, x2, itemY, color);
            if (!hasBelow) gfx.method_25294(x1, itemY + ITEM_SIZE, x2, itemY + ITEM_SIZE + 1, color);
            else gfx.method_25294(x1, itemY + mid, x2, itemY + mid + 1, color);

            // Vertical edges follow the same rule: the outer left edge is drawn only without a
            // left neighbour, and the shared line lives with the left slot of each pair.
            if (!hasLeft) gfx.method_25294(itemX - 1, y1, itemX, y2, color);
            if (!hasRight) gfx.method_25294(itemX + ITEM_SIZE, y1, itemX + ITEM_SIZE + 1, y2, color);
            else gfx.method_25294(itemX + mid, y1, itemX + mid + 1, y2, color);
        }
    }

    private static long packCell(int x, int y) {
        // x fills the high 32 bits. y is masked to its low 32 bits so a negative y does not
        // sign-extend over x. For example, (2, −1) packs to 0x00000002_FFFFFFFF. unpackX recovers
        // the sign with an arithmetic shift, and unpackY recovers it by truncation.
        return ((long) x << 32) | (y & 0xFFFFFFFFL);
    }

    private static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    private static int unpackY(long packed) {
        return (int) packed;
    }

    public static void drawFieldChrome(class_332 gfx, int x, int y, int width, int height,
                                       CustomGuiSupport.Style style, boolean padded) {
        // Padding grows the field by 2 pixels on each side before drawing a radius-3 panel.
        int pad = padded ? 2 : 0;
        drawStyledWidgetPanel(gfx, x - pad, y - pad, x + width + pad, y + height + pad,
                3, fieldFill(style), UiChrome.FIELD_BORDER, style);
    }

    public static void drawWidgetChrome(class_332 gfx, int x, int y, int width, int height,
                                        boolean hovered, boolean active, CustomGuiSupport.Style style) {
        // An inactive widget keeps the normal fill's RGB with alpha forced to 0x66. A hovered
        // active widget uses UiChrome.WIDGET_FILL_HOVER in every colour mode.
        int fill = !active ? (widgetFill(style, false) & 0x00FFFFFF) | 0x66000000
                : hovered ? UiChrome.WIDGET_FILL_HOVER : widgetFill(style, false);
        drawStyledWidgetPanel(gfx, x, y, x + width, y + height,
                4, fill, 0x30D2DEEA, style);
    }

    public static void drawImageButton(class_332 gfx, int x, int y, int width, int height,
                                       class_2960 sprite, boolean hovered, boolean active,
                                       CustomGuiSupport.Style style) {
        drawWidgetChrome(gfx, x, y, width, height, hovered, active, style);
        // A null sprite leaves just the chrome. Otherwise the sprite covers the whole widget box
        // on top of it.
        if (sprite != null) {
            gfx.method_52706(class_10799.field_56883, sprite, x, y, width, height);
        }
    }

    public static void drawRecipeFilterButton(class_332 gfx, int x, int y, int width, int height,
                                              class_2960 sprite, boolean hovered, boolean active,
                                              CustomGuiSupport.Style style) {
        drawWidgetChrome(gfx, x, y, width, height, hovered, active, style);
        // Defaults to field_8465 and switches to field_8732 only when the sprite path contains
        // "furnace".
        class_1799 icon = new class_1799(class_1802.field_8465);
        if (sprite != null) {
            String path = sprite.method_12832();
            if (path.contains("furnace")) {
                icon = new class_1799(class_1802.field_8732);
            }
        }
        // Centres the 16-pixel icon. On widgets narrower or shorter than 16 pixels the offset
        // clamps to 0, so the icon starts at the widget's corner. A width of 20 gives an offset of
        // 2.
        int itemX = x + Math.max(0, (width - ITEM_SIZE) / 2);
        int itemY = y + Math.max(0, (height - ITEM_SIZE) / 2);
        gfx.method_51445(icon, itemX, itemY);
        if (!active) {
            gfx.method_25294(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE, 0x66000000);
        }
    }

    public static void drawCreativeTab(class_332 gfx, int x, int y, int width, int height,
                                       boolean selected, boolean topRow, CustomGuiSupport.Style style) {
        // Unselected tabs are darkened a little more in the bottom row (0.22) than in the top row
        // (0.18). The panel is stretched by one pixel on the side the mask leaves square.
        int fill = selected ? style.panelColor() : darken(style.panelColor(), topRow ? 0.18f : 0.22f);
        int border = selected ? 0x38FFFFFF : 0x30D2DEEA;
        CornerMask mask = topRow ? new CornerMask(true, true, false, false) : new CornerMask(false, false, true, true);
        int y1 = y;
        int y2 = y + height;
        if (topRow) {
            y2 += 1;
        } else {
            y1 -= 1;
        }
        drawStyledWidgetPanel(gfx, x, y1, x + width, y2, 5, fill, border, mask, style);
    }

    public static void drawRecipeBookButton(class_332 gfx, int x, int y, int width, int height,
                                            boolean hovered, boolean active, CustomGuiSupport.Style style) {
        int itemX = x + Math.max(0, (width - ITEM_SIZE) / 2);
        int itemY = y + Math.max(0, (height - ITEM_SIZE) / 2);

        int border = slotBorderColor(style);
        // Hovering lightens the border by 12% and forces it opaque.
        if (hovered) border = lighten(border, 0.12f) | 0xFF000000;
        drawSlotBorder(gfx, itemX, itemY, ITEM_SIZE, border);

        // Both branches draw the same icon; an inactive button also gets a translucent black
        // square over the icon.
        if (active) {
            gfx.method_51445(new class_1799(class_1802.field_8361), itemX, itemY);
        } else {
            gfx.method_51445(new class_1799(class_1802.field_8361), itemX, itemY);
            gfx.method_25294(itemX, itemY, itemX + ITEM_SIZE, itemY + ITEM_SIZE, 0x66000000);
        }
    }

    public static void drawRecipeBookTab(class_332 gfx, int x, int y, int width, int height,
                                         boolean selected, CustomGuiSupport.Style style) {
        int fill = selected ? style.panelColor() : darken(style.panelColor(), 0.20f);
        int border = selected ? 0x44FFFFFF : 0x30D2DEEA;
        CornerMask mask = new CornerMask(true, false, true, false);
        // Selected tabs use the plain panel colour and a brighter border; unselected tabs are
        // darkened by 0.20.
        drawStyledWidgetPanel(gfx, x, y, x + width, y + height, 4, fill, border, mask, style);
    }

    public static void drawHotbarBackground(class_332 gfx, int x, int y, int width, int height,
                                            CustomGuiSupport.Style style) {
        blitSpriteTinted(gfx, class_2960.method_60656("hud/hotbar"), x, y, width, height, style.panelColor());
    }

    public static void drawHotbarSelection(class_332 gfx, int x, int y, int width, int height,
                                           CustomGuiSupport.Style style) {
        // Only the x position is animated; y is used as passed.
        int drawX = resolveSelectionX(x, style);
        class_2960 sprite = class_2960.method_60656("hud/hotbar_selection");
        // The tinted blit runs only when GuiSpriteRecolor.blit reports false.
        if (!GuiSpriteRecolor.blit(gfx, sprite, drawX, y, width, height, style.cursorColor())) {
            blitSpriteTinted(gfx, sprite, drawX, y, width, height, style.cursorColor());
        }
    }

    public static void drawSlotHighlight(class_332 gfx, class_2960 sprite, int x, int y, int width, int height,
                                         CustomGuiSupport.Style style) {
        blitSpriteTinted(gfx, sprite, x, y, width, height, style.cursorColor());
    }

    public static void drawHotbarOffhand(class_332 gfx, int x, int y, int width, int height,
                                         boolean left, CustomGuiSupport.Style style) {
        class_2960 sprite = class_2960.method_60656(left ? "hud/hotbar_offhand_left" : "hud/hotbar_offhand_right");
        blitSpriteTinted(gfx, sprite, x, y, width, height, style.panelColor());
    }

    public static void blitSpriteTinted(class_332 gfx, class_2960 sprite, int x, int y, int width, int height, int color) {
        // The finally block keeps beginPassThrough and endPassThrough paired even if the draw
        // throws.
        CustomGuiSupport.beginPassThrough();
        try {
            gfx.method_52707(class_10799.field_56883, sprite, x, y, width, height, color);
        } finally {
            CustomGuiSupport.endPassThrough();
        }
    }

    public static int remapLabelColor(int color) {
        // Colours pass through unchanged unless the current screen is being restyled. For example,
        // 0x80404040 has RGB 0x404040 and becomes the opaque LABEL_LIGHT.
        if (!CustomGuiSupport.isRestylingCurrentScreen()) return color;
        int rgb = color & 0x00FFFFFF;
        if (color == VANILLA_LABEL_DARK || rgb == 0x404040 || rgb == 0x373737) {
            return LABEL_LIGHT;
        }
        return color;
    }

    public static void flushGlassIfNeeded(CustomGuiSupport.Style style) {
        // A null style is accepted and does nothing. Only styles that use GPU glass trigger the
        // batch flush.
        if (style != null && style.usesGpuGlass()) {
            LiquidGlassCompats.get().flushGlassBatch(true);
        }
    }

    private static int resolveSelectionX(int targetX, CustomGuiSupport.Style style) {
        // Easing runs only when the style asks for it and the hotbar is being restyled.
        boolean smooth = style.smoothHotbarSelection() && CustomGuiSupport.isRestylingHotbar();
        if (!smooth) {
            // While easing is off, the animation is kept snapped to the target, so switching it on
            // later starts from the current slot instead of a stale position.
            smoothSelectionX.snap(targetX);
            smoothSelectionInitialized = true;
            lastSelectionTargetX = targetX;
            return targetX;
        }
        UiMotion.beginFrame();
        if (!smoothSelectionInitialized) {
            smoothSelectionX.snap(targetX);
            smoothSelectionInitialized = true;
            lastSelectionTargetX = targetX;
        } else if (targetX != lastSelectionTargetX) {
            // A jump longer than half the hotbar is remapped to the short way round. From cur =
            // 160 to target 0, diff = −160 becomes 20, the value snaps to −20, and it then slides
            // right to 0, entering from the left edge.
            float cur = smoothSelectionX.get();
            float diff = targetX - cur;
            float half = HOTBAR_WRAP_SPAN * 0.5f;
            if (diff > half || diff < -half) {
                while (diff > half) diff -= HOTBAR_WRAP_SPAN;
                while (diff < -half) diff += HOTBAR_WRAP_SPAN;
                smoothSelectionX.snap(targetX - diff);
            }
            smoothSelectionX.setTarget(targetX);
            lastSelectionTargetX = targetX;
        }
        // Ticks on every call, even when the target is unchanged, so the slide keeps moving across
        // frames. The result is rounded to whole pixels.
        smoothSelectionX.tickUnchecked(HOTBAR_SELECTION_SPEED);
        return Math.round(smoothSelectionX.get());
    }

    /** Panel / widget / creative tab — uses full glass or fallback by render style. */
    private static void drawStyledWidgetPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                                              int radius, int fill, int border, CustomGuiSupport.Style style) {
        drawStyledWidgetPanel(gfx, x1, y1, x2, y2, radius, fill, border, CornerMask.ALL, style);
    }

    private static void drawStyledWidgetPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                                              int radius, int fill, int border, CornerMask mask,
                                              CustomGuiSupport.Style style) {
        RenderStyle rs = style.renderStyle();
        if (rs == RenderStyle.EPIC) {
            // With blur on, the fill's alpha is scaled to 55% so the glass shows through more. A
            // border of 0 draws a rounded fill with no outline.
            int liquidFill = style.blurEnabled() ? blendAlpha(fill, 0.55f) : fill;
            if (border != 0) {
                GlassPanel.panel(gfx, x1, y1, x2, y2, radius, liquidFill, border, 1, mask);
            } else {
                GlassPanel.fillRounded(gfx, x1, y1, x2, y2, radius, liquidFill, mask);
            }
            return;
        }
        if (rs == RenderStyle.NORMAL) {
            GlassPanel.frostPanel(gfx, x1, y1, x2, y2, radius, fill, mask, border != 0, border, 1);
            return;
        }
        // Any style other than EPIC or NORMAL lands here, with a fixed radius of 3 regardless of
        // the radius argument.
        PerformanceSurface.uiPanel(gfx, x1, y1, x2, y2, 3, fill, border, 1, mask);
    }

    private static int blendAlpha(int color, float factor) {
        // Scales only the alpha channel. For example, 0xCC (204) × 0.55 rounds to 112 (0x70), and
        // RGB is kept.
        int a = Math.round(((color >>> 24) & 0xFF) * factor);
        return (a << 24) | (color & 0x00FFFFFF);
    }

    private static int slotBorderColor(CustomGuiSupport.Style style) {
        // The accent colour's RGB is kept and its alpha is forced to 0xFF.
        return (style.accentColor() & 0x00FFFFFF) | 0xFF000000;
    }

    private static int fieldFill(CustomGuiSupport.Style style) {
        return switch (style.colorMode()) {
            case CUSTOM -> darken(style.mainColor(), 0.45f);
            case DARK -> 0xCC121820;
            case CLASSIC -> UiChrome.FIELD_FILL;
        };
    }

    private static int widgetFill(CustomGuiSupport.Style style, boolean hovered) {
        if (style.colorMode() == GuiColorMode.CUSTOM) {
            return darken(style.mainColor(), hovered ? 0.25f : 0.35f);
        }
        if (style.colorMode() == GuiColorMode.DARK) {
            return hovered ? 0xE028323E : 0xCC1A222C;
        }
        return UiChrome.widgetFill(hovered);
    }

    private static int darken(int argb, float factor) {
        int a = (argb >>> 24) & 0xFF;
        // Alpha below 128 is raised to 204 so derived fills stay mostly opaque. For example,
        // 0x40FF8000 darkened by 0.2 gives alpha 204, r 204, g round(102.4) = 102 and b 0, which
        // is 0xCCCC6600.
        if (a < 128) a = 204;
        int r = Math.round(((argb >>> 16) & 0xFF) * (1f - factor));
        int g = Math.round(((argb >>> 8) & 0xFF) * (1f - factor));
        int b = Math.round((argb & 0xFF) * (1f - factor));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    private static int lighten(int argb, float factor) {
        int a = (argb >>> 24) & 0xFF;
        int r = (argb >>> 16) & 0xFF;
        int g = (argb >>> 8) & 0xFF;
        int b = argb & 0xFF;
        // Moves each channel toward 255 by the factor and keeps alpha. For example, r = 100 with
        // 0.12 gives 100 + 18.6, which rounds to 119.
        r = Math.min(255, Math.round(r + (255 - r) * factor));
        g = Math.min(255, Math.round(g + (255 - g) * factor));
        b = Math.min(255, Math.round(b + (255 - b) * factor));
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
