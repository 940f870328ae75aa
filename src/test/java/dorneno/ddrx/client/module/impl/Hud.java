package dorneno.ddrx.client.module.impl;

import java.lang.reflect.Method;

import net.minecraft.class_310;
import net.minecraft.class_332;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInClient;

/** Test helper: the stand-in client in a world with only the given modules enabled, and its frames. */
final class Hud {
    private Hud() {
    }

    /** Enables only the given modules (by their config), then joins a fresh world. */
    static class_310 join(String... ids) {
        // Every module is switched off first, so only the listed ids stay on. Extras and colours
        // are not reset here, so each test restores its own.
        TestClient.get();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            module.config().enabled = false;
        }
        for (String id : ids) {
            ConfigManager.get().moduleConfig(id).enabled = true;
        }
        return TestClient.joinWorld();
    }

    /** Runs ticks, each followed by a frame, and returns the last frame. */
    static class_332 frame(int ticks) {
        StandInClient.run(TestClient.get(), ticks);
        return TestClient.get().lastFrame;
    }

    /**
     * Calls a mixin's handler the way Mixin would once it is applied (the stand-in applies no mixins).
     * {@code mixin} is an instance of the mixin class, e.g. {@code new SaturationHudMixin() { }}. Returns what the handler returns.
     */
    static Object hook(Object mixin, String handler, Object... args) {
        // Walks up from the anonymous subclass callers pass, whose own declared methods lack the
        // handler. The first method with the name wins, whatever its parameters.
        for (Class<?> type = mixin.getClass(); type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(handler)) {
                    try {
                        // Needed for handlers that are not public.
                        method.setAccessible(true);
                        return method.invoke(mixin, args);
                    } catch (ReflectiveOperationException e) {
                        // An exception from the handler itself arrives wrapped in
                        // InvocationTargetException and is rethrown here unchecked.
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("No handler " + handler);
    }

    /** The last frame's drawn strings, one a line. */
    static String text() {
        return String.join("\n", TestClient.frameText());
    }
}
