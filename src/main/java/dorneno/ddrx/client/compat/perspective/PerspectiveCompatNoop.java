/*
 * Used when no perspective implementation applies: isFirstPerson reports first person, and every
 * setter or cycle only logs a warning through warnOnce, once per instance.
 */
package dorneno.ddrx.client.compat.perspective;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/**
 * No-op fallback when camera perspective control is unavailable.
 * Logs a warning on first use.
 */
@Environment(EnvType.CLIENT)
public final class PerspectiveCompatNoop implements PerspectiveCompat {

    private boolean warned = false;

    @Override
    public boolean isFirstPerson() {
        return true; // default safe value
    }

    @Override
    public void setFirstPerson() {
        warnOnce();
    }

    @Override
    public void setThirdPersonBack() {
        warnOnce();
    }

    @Override
    public void setThirdPersonFront() {
        warnOnce();
    }

    @Override
    public void cyclePerspective() {
        warnOnce();
    }

    private void warnOnce() {
        if (!warned) {
            // The flag is set before logging, so later calls on this instance return without
            // logging again.
            warned = true;
            DorneNo.LOGGER.warn("[DorneNo] Perspective control is not supported on this game version - the Shortcuts perspective feature is disabled.");
        }
    }
}
