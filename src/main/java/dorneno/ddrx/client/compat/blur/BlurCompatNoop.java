/*
 * Paints a flat darkened backdrop in place of blur, logs once per instance that blur is
 * unavailable, and reports each draw to BlurCompats.
 */
package dorneno.ddrx.client.compat.blur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.ui.DorneNoScreen;

/** Plain dark backdrop when blur is unavailable or exhausted. */
@Environment(EnvType.CLIENT)
public final class BlurCompatNoop implements BlurCompat {

    /**
     * Per instance, so each new instance logs its own note once, not every frame.
     */
    private boolean warned;

    @Override
    public void drawBackdrop(class_437 screen, class_332 gfx) {
        if (!warned) {
            warned = true;
            DiagnosticsLog.note("UI blur unavailable \u2013 using flat darkened backdrop");
        }
        drawFlatBackdrop(screen, gfx);
        BlurCompats.noteBackdropDraw(true);
    }

    /**
     * Static, so callers can paint the flat fill without the log note or the BlurCompats report.
     */
    public static void drawFlatBackdrop(class_437 screen, class_332 gfx) {
        gfx.method_25294(0, 0, screen.field_22789, screen.field_22790, DorneNoScreen.MENU_FLAT_FILL);
    }
}
