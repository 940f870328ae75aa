package dorneno.ddrx.client.toast;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * A toast whose rendered buttons react to mouse clicks.
 */
@Environment(EnvType.CLIENT)
public interface ClickableToast {

    /** Sets the toast's top-left screen position, used for hit testing. */
    void dorneno$setScreenOrigin(int x, int y);

    /** Returns true if the click landed on the toast and was consumed. */
    boolean dorneno$handleClick(double mouseX, double mouseY);
}
