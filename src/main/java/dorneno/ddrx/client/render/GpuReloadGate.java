package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/**
 * Quiet gate for resource reloads and world disconnects.
 * <p>
 * {@link #pendingGpuReset} signals that a GPU reset should be performed later.
 */
@Environment(EnvType.CLIENT)
public final class GpuReloadGate {
    private static final int QUIET_TICKS = 40;
    private static volatile int quietTicks;
    private static volatile boolean pendingGpuReset;
    /** True while a disconnect is in progress. */
    private static volatile boolean disconnecting;

    private GpuReloadGate() {
    }

    public static void markReload() {
        quietTicks = QUIET_TICKS;
        // Only request a GPU reset when a world is loaded.
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null) {
            pendingGpuReset = true;
        }
        // Without a player or interaction manager, treat the reload as a disconnect.
        if (mc == null || mc.field_1724 == null || mc.field_1761 == null) {
            disconnecting = true;
        }
    }

    /** Starts the disconnect gate and the quiet period. */
    public static void markDisconnect() {
        disconnecting = true;
        quietTicks = QUIET_TICKS;
        pendingGpuReset = true;
    }

    public static void clearDisconnect() {
        disconnecting = false;
    }

    /** True while resources are reloading or a disconnect is in flight. */
    public static boolean inQuietPeriod() {
        return quietTicks > 0 || disconnecting;
    }

    public static boolean skipWorldPass() {
        // Skip every world pass while disconnecting.
        if (disconnecting) {
            return true;
        }
        if (quietTicks <= 0) {
            return false;
        }
        // During the quiet period, skip only when the player or interaction manager is gone.
        class_310 mc = class_310.method_1551();
        return mc == null || mc.field_1724 == null || mc.field_1761 == null;
    }

    public static boolean pendingGpuReset() {
        return pendingGpuReset;
    }

    public static void clearPendingGpuReset() {
        pendingGpuReset = false;
    }

    public static void tick() {
        if (quietTicks > 0) {
            quietTicks--;
        }
        class_310 mc = class_310.method_1551();
        // Release the disconnect gate once world and player are gone and the quiet period is over.
        if (disconnecting && mc != null && mc.field_1687 == null
                && mc.field_1724 == null && quietTicks <= 0) {
            disconnecting = false;
        }
    }
}
