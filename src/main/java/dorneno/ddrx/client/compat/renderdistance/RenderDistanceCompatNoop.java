package dorneno.ddrx.client.compat.renderdistance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/**
 * Fallback that keeps the client alive when the modern render-distance option is missing. Adaptive
 * Chunks is simply disabled on such a build.
 */
@Environment(EnvType.CLIENT)
public final class RenderDistanceCompatNoop implements RenderDistanceCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Adaptive Chunks is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public int getRenderDistance() {
        return 0;
    }

    @Override
    public int getEffectiveRenderDistance() {
        return 0;
    }

    @Override
    public int vanillaMin() {
        return 2;
    }

    @Override
    public int vanillaMax() {
        return 16;
    }

    @Override
    public void setRenderDistance(int chunks) {
        // No-op.
    }
}
