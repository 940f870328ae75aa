/*
 * Fallback crosshair hook that installs nothing and always reports unsupported, logging one
 * warning the first time either method is called.
 */
package dorneno.ddrx.client.compat.crosshair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/** Fallback when no HUD crosshair hook is available. */
@Environment(EnvType.CLIENT)
public final class CrosshairHookCompatNoop implements CrosshairHookCompat {

    /**
     * Static, so the warning is shared across instances rather than logged once per instance.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Custom crosshair is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        isSupported();
    }
}
