/*
 * Wraps text drawing and width measurement so callers pass a component plus a header flag, and the
 * component is restyled through DorneNoFonts.ui or uiHeader before it reaches method_51439 or
 * method_27525. The float overloads round to whole pixels and forward to the int drawUi, which
 * takes the font from the client instance, while the drawUiString variants take a font from the
 * caller. Measuring and drawing apply the same style choice, so a width from uiStringWidth matches
 * what drawUiString renders with the same flag.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

/**
 * Centralized text submission helpers.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoText {
    private DorneNoText() {
    }

    /**
     * Draws text with the client's font.
     */
    public static void drawUi(class_332 gfx, class_2561 text, int x, int y, int color, boolean shadow) {
        // The font is looked up through method_1551's field_1772 on every call, and the text is
        // drawn as given with no DorneNoFonts styling.
        gfx.method_51439(net.minecraft.class_310.method_1551().field_1772, text, x, y, color, shadow);
    }

    public static void drawUi(class_332 gfx, class_2561 text, float x, float y, int color, boolean shadow) {
        // Math.round rounds half up, so x = 10.5 draws at 11 and x = -10.5 draws at -10.
        drawUi(gfx, text, Math.round(x), Math.round(y), color, shadow);
    }

    public static void drawUiHeader(class_332 gfx, class_2561 text, float x, float y, int color, boolean shadow) {
        // Styles first, then goes through the float overload, so it also rounds and uses the
        // client font.
        drawUi(gfx, DorneNoFonts.uiHeader(text), x, y, color, shadow);
    }

    public static void drawLogo(class_332 gfx, class_2561 text, float x, float y, int color, boolean shadow) {
        drawUi(gfx, DorneNoFonts.logo(text), x, y, color, shadow);
    }

    public static void drawUiString(class_332 gfx, class_327 font, class_2561 text, int x, int y, int color,
                                    boolean shadow, boolean header) {
        class_2561 styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);
        gfx.method_51439(font, styled, x, y, color, shadow);
    }

    public static void drawUiStringCentered(class_332 gfx, class_327 font, class_2561 text, int centerX, int y,
                                            int color, boolean shadow, boolean header) {
        class_2561 styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);
        // Width is measured on the styled component, so centering follows the same styling that is
        // drawn.
        int width = font.method_27525(styled);
        // Integer division truncates, so width 51 at centerX 100 starts at x 75 and leaves the odd
        // pixel on the right.
        gfx.method_51439(font, styled, centerX - width / 2, y, color, shadow);
    }

    public static int uiStringWidth(class_327 font, class_2561 text, boolean header) {
        class_2561 styled = header ? DorneNoFonts.uiHeader(text) : DorneNoFonts.ui(text);
        return font.method_27525(styled);
    }

    public static class_2561 styleUi(class_2561 component, boolean header) {
        return header ? DorneNoFonts.uiHeader(component) : DorneNoFonts.ui(component);
    }

    /**
     * These width overloads measure text as given, without any DorneNoFonts styling.
     */
    public static int width(class_327 font, class_2561 text) {
        return font.method_27525(text);
    }

    public static int width(class_327 font, String text) {
        return font.method_1727(text);
    }
}
