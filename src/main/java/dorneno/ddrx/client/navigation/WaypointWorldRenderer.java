/*
 * Renders waypoint beams and the active route trail into the world through two render events. The
 * extraction callback builds an immutable Snapshot of everything the draw needs and publishes it
 * through a volatile field. The entity-pass callback reads that snapshot once and queues a draw
 * that emits each beam and the trail relative to the camera. A beam failure sets a one-way failed
 * flag that stops all later drawing here, while trail failures are ignored.
 */
package dorneno.ddrx.client.navigation;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.GpuReloadGate;

@Environment(EnvType.CLIENT)
public final class WaypointWorldRenderer {
    @Environment(EnvType.CLIENT)
    private record Snapshot(List<Waypoint> points, List<NavigationRoute.Node> path, int pathColor, boolean boat, int range,
                            int minY, int maxY, float fogSafe, float time, boolean enabled) {
    }

    /**
     * Starts empty and disabled, so the draw callback has a valid value before the first
     * extraction.
     */
    private static volatile Snapshot snapshot = new Snapshot(List.of(), List.of(), 0, false, 0, 0, 0, 0, 0, false);
    private static volatile boolean failed;

    private WaypointWorldRenderer() {
    }

    public static void install() {
        WorldRenderEvents.END_EXTRACTION.register(ctx -> {
            class_310 mc = class_310.method_1551();
            ModuleConfig c = ConfigManager.get().moduleConfig("waypoints");
            if (mc.field_1687 == null || GpuReloadGate.inQuietPeriod()) {
                // With no field_1687, or while GpuReloadGate.inQuietPeriod() holds, an empty
                // disabled snapshot replaces the old one so stale points are not drawn.
                snapshot = new Snapshot(List.of(), List.of(), 0, false, 0, 0, 0, 0, 0, false);
                return;
            }
            boolean beams = c.enabled && c.extraBoolean("beams", true);
            Waypoint dest = NavigationState.target();
            NavigationRoute route = dest == null ? null : RouteFinder.current();
            List<NavigationRoute.Node> path = route == null ? List.of() : route.nodes();
            float renderBlocks = mc.field_1690.method_38521() * 16.0F;
            // The base is method_38521 times 16 blocks, kept at 80% with a floor of 48. A value of
            // 12 gives 192 × 0.8 = 153.6.
            float fogSafe = Math.max(48.0F, renderBlocks * 0.80F);
            // With beams off the point list is empty, but enabled stays true while a path exists,
            // so the trail can draw alone. Time is taken modulo 4000 so a large long stays precise
            // as a float.
            snapshot = new Snapshot(beams ? WaypointStore.currentDimension().stream().map(Waypoint::copy).toList() : List.of(),
                    path,
                    dest == null ? 0 : dest.color(0.0F),
                    route != null && route.usesBoat(),
                    c.extraInt("beamMaxDistance", 0),
                    mc.field_1687.method_31607(),
                    mc.field_1687.method_31600(),
                    fogSafe,
                    mc.field_1687.method_75260() % 4000L,
                    beams || !path.isEmpty());
        });
        WorldRenderEvents.BEFORE_ENTITIES.register(ctx -> {
            // Read once, so the whole frame uses one consistent snapshot even if extraction
            // publishes a new one meanwhile.
            Snapshot state = snapshot;
            if (!state.enabled || failed || GpuReloadGate.inQuietPeriod()) {
                return;
            }
            class_12075 camera = ctx.worldState().field_63082;
            if (camera == null || camera.field_63078 == null) {
                return;
            }
            double camX = camera.field_63078.field_1352;
            double camY = camera.field_63078.field_1351;
            double camZ = camera.field_63078.field_1350;
            try {
                ctx.commandQueue().method_73483(ctx.matrices(), class_12249.method_76023(), (pose, buffer) -> {
                    // Rechecked inside the queued draw so a failure recorded after the outer check
                    // also stops this draw.
                    if (failed) {
                        return;
                    }
                    try {
                        for (Waypoint w : state.points) {
                            WaypointBeams.emit(pose, buffer, w, camX, camY, camZ, state.minY, state.maxY,
                                    state.fogSafe, state.range, state.time);
                        }
                    } catch (RuntimeException | LinkageError e) {
                        disable(e);
                    }
                    try {
                        // A path colour of 0, as set when there is no target, falls back to
                        // 0xFF7EB8FF. Errors here are swallowed without disabling beams.
                        RouteTrail.emit(pose, buffer, state.path, camX, camY, camZ,
                                state.pathColor == 0 ? 0xFF7EB8FF : state.pathColor, state.boat, state.fogSafe);
                    } catch (RuntimeException | LinkageError ignored) {
                    }
                });
            } catch (RuntimeException | LinkageError e) {
                disable(e);
            }
        });
    }

    /**
     * Synchronized and guarded by failed, so the diagnostic note and the warning are logged only
     * once.
     */
    private static synchronized void disable(Throwable error) {
        if (failed) {
            return;
        }
        failed = true;
        DiagnosticsLog.note("Waypoint beams disabled: " + error.getClass().getSimpleName()
                + ". Compass and labels remain available.");
        DorneNo.LOGGER.warn("Waypoint beam rendering failed", error);
    }
}
