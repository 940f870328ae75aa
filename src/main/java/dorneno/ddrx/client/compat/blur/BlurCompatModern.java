/*
 * Paints the screen backdrop by consuming a one-shot blur slot from ScreenBlurSlot for this
 * graphics context; when no slot is available, it paints a flat backdrop instead and records in
 * BlurCompats whether the flat path was taken.
 */
package dorneno.ddrx.client.compat.blur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.RenderBackendProbe;

/** Uses {@link ScreenBlurSlot} instead of calling blur on every draw. */
@Environment(EnvType.CLIENT)
public final class BlurCompatModern implements BlurCompat {

    public BlurCompatModern() {
        RenderBackendProbe.requireScreenBlur();
    }

    @Override
    public void drawBackdrop(class_437 screen, class_332 gfx) {
        if (!ScreenBlurSlot.tryConsume(gfx)) {
            BlurCompatNoop.drawFlatBackdrop(screen, gfx);
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        BlurCompats.noteBackdropDraw(false);
    }
}
