/*
 * get casts the client's current class_1041 through Object to this interface. A window that does
 * not implement it throws ClassCastException, and a null window returns null.
 * FullscreenCompatModern.isSupported performs that instanceof check, so callers can test it before
 * using get.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * Exposes the {@code DorneNo} fullscreen mode on the game window.
 */
@Environment(EnvType.CLIENT)
public interface FullscreenManager {
    static FullscreenManager get() {
        class_1041 window = class_310.method_1551().method_22683();
        return (FullscreenManager) (Object) window;
    }

    FullscreenMode mode();

    void setFullscreenMode(FullscreenMode mode);

    void setFullscreenMode(FullscreenMode mode, boolean persistOption);

    void setFullscreenMode(FullscreenMode mode, boolean persistOption, boolean forceApply);

    /**
     * Re-applies borderless window placement.
     */
    void reassertBorderlessPlacement();
}
