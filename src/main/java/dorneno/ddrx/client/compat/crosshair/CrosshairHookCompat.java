package dorneno.ddrx.client.compat.crosshair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Hooks the vanilla crosshair element so DorneNo can draw a custom one. */
@Environment(EnvType.CLIENT)
public interface CrosshairHookCompat {

    /** True when this build can intercept the vanilla crosshair. */
    boolean isSupported();

    /** Install the HUD replacement (no-op when unsupported). */
    void install();
}
