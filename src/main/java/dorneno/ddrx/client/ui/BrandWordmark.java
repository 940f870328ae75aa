/*
 * Builds and draws the brand wordmark in the logo font, either as one run of text or, when the
 * brand mode splits it, as a primary part followed by an accent part. width and draw branch on the
 * same split check, so the measured width matches what draw lays out. Text, mode and colour are
 * read from Branding on every call, so nothing is cached here.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_9848;

import dorneno.ddrx.brand.BrandMode;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.render.DorneNoFonts;

@Environment(EnvType.CLIENT)
public final class BrandWordmark {
    /** Solid label color for #F2F6FA */
    public static final int COLOR_PRIMARY = class_9848.method_61334(0xF2F6FA);

    /** Solid label color for #7EB8FF */
    public static final int COLOR_ACCENT = class_9848.method_61334(0x7EB8FF);

    private BrandWordmark() {
    }

    public static class_2561 text() {
        return DorneNoFonts.logo(class_2561.method_43470(Branding.wordmark()));
    }

    /**
     * Used only for the unsplit wordmark; the split path in draw gives each part its own fixed
     * color.
     */
    public static int color() {
        return Branding.isCloudClient() ? COLOR_ACCENT : COLOR_PRIMARY;
    }

    public static int width(class_327 font) {
        BrandMode brand = Branding.mode();
        // Split brands return the sum of both part widths, because draw places the parts side by
        // side.
        if (!brand.splitWordmark()) {
            return font.method_27525(text());
        }
        class_5250 primary = DorneNoFonts.logo(class_2561.method_43470(brand.primaryPart()));
        class_5250 accent = DorneNoFonts.logo(class_2561.method_43470(brand.accentPart()));
        return font.method_27525(primary) + font.method_27525(accent);
    }

    public static void draw(class_332 graphics, class_327 font, int x, int y) {
        BrandMode brand = Branding.mode();
        if (!brand.splitWordmark()) {
            graphics.method_51439(font, text(), x, y, color(), true);
            return;
        }
        class_5250 primary = DorneNoFonts.logo(class_2561.method_43470(brand.primaryPart()));
        class_5250 accent = DorneNoFonts.logo(class_2561.method_43470(brand.accentPart()));
        // The accent starts where the primary text ends, measured in the same font, so the two
        // parts meet with no gap.
        int accentX = x + font.method_27525(primary);
        graphics.method_51439(font, primary, x, y, COLOR_PRIMARY, true);
        graphics.method_51439(font, accent, accentX, y, COLOR_ACCENT, true);
    }
}
