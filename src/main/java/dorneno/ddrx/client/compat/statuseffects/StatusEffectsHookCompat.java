package dorneno.ddrx.client.compat.statuseffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Hooks the vanilla status-effects HUD so it is hidden while the DorneNo effects module is shown. */
@Environment(EnvType.CLIENT)
public interface StatusEffectsHookCompat {

    /** @return true once a hook is installed on this game version. */
    boolean isSupported();

    /** Installs the status-effects HUD hook, if supported on this version. */
    void install();
}
