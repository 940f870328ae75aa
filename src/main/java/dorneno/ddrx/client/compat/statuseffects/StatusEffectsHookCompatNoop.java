/*
 * Fallback hook that does nothing, always reports unsupported and logs a warning the first time it
 * is queried.
 */
package dorneno.ddrx.client.compat.statuseffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/** Fallback for Minecraft versions without a hookable status-effects HUD element. */
@Environment(EnvType.CLIENT)
public final class StatusEffectsHookCompatNoop implements StatusEffectsHookCompat {

    /**
     * The field is static, so later queries from any instance skip the warning.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Status-effects HUD hook is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        // Install has nothing to register, so it only triggers the one-time warning.
        isSupported();
    }
}
