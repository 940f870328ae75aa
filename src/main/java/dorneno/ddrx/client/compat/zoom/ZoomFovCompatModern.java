package dorneno.ddrx.client.compat.zoom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Zoom FOV hook for 1.21+ (GameRenderer.getFov); always available. */
@Environment(EnvType.CLIENT)
public final class ZoomFovCompatModern implements ZoomFovCompat {

    @Override
    public boolean isSupported() {
        return true;
    }
}
