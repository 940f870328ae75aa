/*
 * Fallback HUD blur adapter in which every operation does nothing and both isSupported and isReady
 * return false. The first isSupported call logs a warning that includes the render backend
 * description from RenderBackendProbe.
 */
package dorneno.ddrx.client.compat.hudblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.RenderBackendProbe;

@Environment(EnvType.CLIENT)
public final class HudBlurCompatNoop implements HudBlurCompat {
    /**
     * Because the flag is static, the warning is logged once per run, shared across all instances.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn(
                    "[DorneNo] Regional HUD blur unavailable – denser CPU frost panels (backend={}).",
                    RenderBackendProbe.describe());
        }
        return false;
    }

    @Override
    public void tryInit() {
    }

    @Override
    public void reset() {
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public void captureFrame() {
    }

    @Override
    public void drawBlurredRegion(class_332 gfx, int x1, int y1, int x2, int y2) {
    }
}
