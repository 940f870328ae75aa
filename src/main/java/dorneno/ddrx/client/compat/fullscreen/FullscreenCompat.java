/*
 * Contract for a borderless fullscreen adapter; it only reports support.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface FullscreenCompat {
    boolean isSupported();
}
