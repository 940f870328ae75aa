package dorneno.ddrx.client.compat.zoom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Reports whether the zoom FOV hook is available on this game version. */
@Environment(EnvType.CLIENT)
public interface ZoomFovCompat {

    /** @return true when zoom can work on this game version. */
    boolean isSupported();
}
