package dorneno.ddrx.client.compat.scoreboard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/**
 * Fallback for versions before 1.21 and any client-side environment where the Fabric
 * HUD rendering API is absent. Custom scoreboard simply never wins; vanilla
 * scoreboard continues to render unchanged.
 */
@Environment(EnvType.CLIENT)
public final class ScoreboardHookCompatNoop implements ScoreboardHookCompat {

    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Custom Scoreboard is unavailable on this Minecraft version.");
        }
        return false;
    }

    @Override
    public void install() {
        isSupported();
    }
}
