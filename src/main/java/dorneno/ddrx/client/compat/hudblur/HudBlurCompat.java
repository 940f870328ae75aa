package dorneno.ddrx.client.compat.hudblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public interface HudBlurCompat {
    /** Whether this game version can use the implementation */
    boolean isSupported();

    /** Initialize the blur pipeline */
    void tryInit();

    /** Release all blur resources  */
    void reset();

    /** Whether blur is ready */
    boolean isReady();

    /** Capture the current frame */
    void captureFrame();

    /** Draw the blurred frame into the given screen region */
    void drawBlurredRegion(class_332 gfx, int x1, int y1, int x2, int y2);
}
