/*
 * Fallback adapter that always reports no support and logs a warning the first time it is asked.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class FullscreenCompatNoop implements FullscreenCompat {
    /**
     * Because the flag is static, the warning appears once per run rather than once per instance.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Borderless fullscreen is unavailable on this Minecraft version.");
        }
        return false;
    }
}
