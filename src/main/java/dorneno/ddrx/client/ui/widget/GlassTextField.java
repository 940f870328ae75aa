package dorneno.ddrx.client.ui.widget;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_342;
import net.minecraft.class_5481;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.mixin.accessor.EditBoxAccessor;
import dorneno.ddrx.client.render.DorneNoFonts;

/**
 * Edit box styled for DorneNo's glass screens: no vanilla background, UI font text and hint,
 * text centred vertically. The surrounding screen draws the glass field behind it.
 */
@Environment(EnvType.CLIENT)
public final class GlassTextField extends class_342 {

    private static final int TEXT_COLOR = 0xFFE7EBF0;
    private static final int HINT_COLOR = 0xFF9AA3AE;
    private static final int LINE_HEIGHT = 9;

    private boolean arrowFocusable = true;

    public GlassTextField(class_327 font, int x, int y, int w, int h, class_2561 message) {
        super(font, x, y, w, h, message);
        this.method_1858(false);
        this.method_71503(false);
        this.method_1868(TEXT_COLOR);
        this.method_73210(GlassTextField::formatWithUiFont);
        alignTextVertically();
    }

    /** Whether arrow-key navigation may move focus away from this field while it is focused. */
    public GlassTextField arrowFocusable(boolean arrowFocusable) {
        this.arrowFocusable = arrowFocusable;
        return this;
    }

    /** Placeholder shown while empty, in the UI font and a muted colour. */
    public void setUiHint(class_2561 hint) {
        this.method_47404(DorneNoFonts.ui(hint).method_27694(s -> s.method_36139(HINT_COLOR)));
    }

    /** Moves and resizes the field, keeping its text centred. */
    public void place(int x, int y, int w, int h) {
        this.method_55444(w, h, x, y);
        alignTextVertically();
    }

    /** Centres the text line in the field's height. */
    public void alignTextVertically() {
        int y = this.method_46427() + Math.max(0, (this.method_25364() - LINE_HEIGHT) / 2) + 1;
        ((EditBoxAccessor) this).dorneno$setTextY(y);
    }

    /** Formats the visible text in the UI font (the edit box's text formatter). */
    public static class_5481 formatWithUiFont(String text, int firstCharIndex) {
        return DorneNoFonts.ui(class_2561.method_43470(text)).method_30937();
    }

    @Override
    public boolean method_25404(class_11908 event) {
        if (!this.arrowFocusable && this.method_25370()
                && (event.comp_4795() == GLFW.GLFW_KEY_UP || event.comp_4795() == GLFW.GLFW_KEY_DOWN)) {
            return true;
        }
        return super.method_25404(event);
    }
}
