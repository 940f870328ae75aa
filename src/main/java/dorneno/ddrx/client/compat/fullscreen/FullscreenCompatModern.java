/*
 * Reports support when the client's current class_1041 implements FullscreenManager. The check is
 * repeated on every call, and a null window reports false.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class FullscreenCompatModern implements FullscreenCompat {
    @Override
    public boolean isSupported() {
        class_1041 window = class_310.method_1551().method_22683();
        return window != null && window instanceof FullscreenManager;
    }
}
