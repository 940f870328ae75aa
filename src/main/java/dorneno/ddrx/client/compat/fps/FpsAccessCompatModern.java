package dorneno.ddrx.client.compat.fps;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.client.mixin.MinecraftFpsAccessor;

/**
 * Reads FPS from the game's {@code fps} field through the
 * {@link MinecraftFpsAccessor} Mixin accessor. The constructor throws when the
 * client is not initialized or the accessor cannot be used, so the registry
 * falls back to the no-op.
 */
@Environment(EnvType.CLIENT)
public final class FpsAccessCompatModern implements FpsAccessCompat {

    /** Held to assert the client is alive at registry resolve time. */
    private final class_310 minecraft;

    public FpsAccessCompatModern() {
        class_310 mc = class_310.method_1551();
        if (mc == null) throw new IllegalStateException("Minecraft client not initialized yet");
        // Fail fast if the field isn't there: a trivial read throws if the
        // accessor couldn't bind.
        try {
            MinecraftFpsAccessor.dorneno$getFps();
        } catch (Throwable t) {
            throw new IllegalStateException("Minecraft.fps accessor not available on this game version", t);
        }
        this.minecraft = mc;
    }

    @Override
    public boolean isSupported() {
        return true;
    }

    @Override
    public int currentFps() {
        return MinecraftFpsAccessor.dorneno$getFps();
    }
}
