package dorneno.ddrx.client.compat.fps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Reads the game's current frames-per-second (vanilla debug counter). */
@Environment(EnvType.CLIENT)
public interface FpsAccessCompat {

    /** True when {@link #currentFps()} returns a live value on this build. */
    boolean isSupported();

    /** Latest vanilla frames-per-second sample, or 0 when unavailable. */
    int currentFps();
}
