package dorneno.ddrx.client.compat.fps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/** Reader used on game versions where no FPS source is wired yet. */
@Environment(EnvType.CLIENT)
public final class FpsAccessCompatNoop implements FpsAccessCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] FPS overlay is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public int currentFps() {
        return 0;
    }
}
