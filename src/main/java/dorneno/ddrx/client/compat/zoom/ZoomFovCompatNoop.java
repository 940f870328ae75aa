/*
 * Fallback zoom-FOV hook that always reports unsupported and writes one diagnostics note on the
 * first query.
 */
package dorneno.ddrx.client.compat.zoom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.compat.DiagnosticsLog;

/** Fallback for versions without a zoom-FOV hook. Zoom stays deactivated. */
@Environment(EnvType.CLIENT)
public final class ZoomFovCompatNoop implements ZoomFovCompat {

    /**
     * The field is static, so after the first note, queries from any instance skip logging.
     */
    private static boolean warned;

    @Override
    public boolean isSupported() {
        if (!warned) {
            warned = true;
            DiagnosticsLog.note("Zoom deactivated – FOV hook missing on this game version");
        }
        return false;
    }
}
