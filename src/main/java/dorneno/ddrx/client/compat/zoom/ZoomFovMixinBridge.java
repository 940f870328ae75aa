package dorneno.ddrx.client.compat.zoom;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Status flags shared with the FOV mixin. */
@Environment(EnvType.CLIENT)
public final class ZoomFovMixinBridge {

    public static volatile boolean mixinPresent;

    public static volatile boolean hookActive;

    private ZoomFovMixinBridge() {}
}
