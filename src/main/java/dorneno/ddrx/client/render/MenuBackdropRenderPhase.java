package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * One-slot holder for work that runs after the backdrop blur. A new task replaces any
 * task not yet run.
 */
@Environment(EnvType.CLIENT)
public final class MenuBackdropRenderPhase {
    private static Runnable afterBackdropBlur;

    private MenuBackdropRenderPhase() {
    }

    public static void defer(Runnable task) {
        afterBackdropBlur = task;
    }

    /** Whether a task is waiting. */
    public static boolean hasDeferred() {
        return afterBackdropBlur != null;
    }

    public static void runDeferred() {
        Runnable task = afterBackdropBlur;
        afterBackdropBlur = null;
        if (task != null) {
            task.run();
        }
    }

    public static void clear() {
        afterBackdropBlur = null;
    }
}
