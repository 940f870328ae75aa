/*
 * Holds the single active navigation target and turns it, together with the player's position and
 * the route held by RouteFinder, into distances, headings, an arrival check and an ETA string.
 * start and stop replace the target and reset RouteFinder. tick should run regularly: it stops
 * navigation on a dimension change or arrival, and otherwise advances RouteFinder. Every other
 * method reads that shared state.
 */
package dorneno.ddrx.client.navigation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_746;

import dorneno.ddrx.client.config.ConfigManager;

@Environment(EnvType.CLIENT)
public final class NavigationState {
    /**
     * Null means no navigation is active, and every target-based query below depends on it being
     * set.
     */
    private static Waypoint target;

    private NavigationState() {
    }

    public static void start(Waypoint w) {
        target = w.copy();
        RouteFinder.reset();
    }

    public static void stop() {
        target = null;
        RouteFinder.reset();
    }

    public static Waypoint target() {
        return target;
    }

    /**
     * Returns 0 when there is no player, so callers cannot tell that case apart from standing on
     * the target.
     */
    public static double distance(Waypoint w) {
        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return 0.0D;
        }

        double dx = player.method_23317() - w.x;
        double dy = player.method_23318() - w.y;
        double dz = player.method_23321() - w.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * Remaining route length, or the straight-line distance when no route length is known.
     */
    public static double travelDistance(Waypoint w) {
        double along = RouteFinder.remainingBlocks(w);
        // Any non-positive route length falls back to straight-line distance, so a route reporting
        // 0 shows as, for example, 120 blocks away rather than 0.
        return along > 0.0D ? along : distance(w);
    }

    public static double horizontalDistance(Waypoint w) {
        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return 0.0D;
        }

        double dx = player.method_23317() - w.x;
        double dz = player.method_23321() - w.z;
        return Math.sqrt(dx * dx + dz * dz);
    }

    public static float bearing(Waypoint w) {
        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return 0.0F;
        }

        // Uses atan2 of negative dx and dz in degrees, so a target due +z gives 0 and a target due
        // +x gives -90.
        return (float) Math.toDegrees(
                Math.atan2(-(w.x - player.method_23317()), w.z - player.method_23321()));
    }

    /**
     * When any route exists, aims at RouteFinder.steer's node instead of the target, if steer
     * returns one. The result is the bearing minus the player's method_36454, passed through
     * class_3532.method_15393.
     */
    public static float relative(Waypoint w) {
        class_746 player = class_310.method_1551().field_1724;

        if (player == null) {
            return 0.0F;
        }

        double tx = w.x;
        double tz = w.z;

        NavigationRoute route = RouteFinder.current();
        if (route != null && route.cue() == NavigationRoute.Cue.ELYTRA) {
            NavigationRoute.Node steer = RouteFinder.steer(player);
            if (steer != null) {
                tx = steer.x();
                tz = steer.z();
            }
        } else if (route != null) {
            NavigationRoute.Node steer = RouteFinder.steer(player);
            if (steer != null) {
                tx = steer.x();
                tz = steer.z();
            }
        }

        float bearing = (float) Math.toDegrees(
                Math.atan2(-(tx - player.method_23317()), tz - player.method_23321()));
        return class_3532.method_15393(bearing - player.method_36454());
    }

    public static void tick() {
        if (target == null) {
            RouteFinder.reset();
            return;
        }

        if (!WaypointStore.dimension().equals(target.dimension)) {
            stop();
            return;
        }

        // Arrival happens at either 8 blocks horizontally or 4 blocks in 3D, so a player 6 blocks
        // away horizontally but 30 blocks above still counts as arrived.
        if (horizontalDistance(target) <= 8.0D || distance(target) <= 4.0D) {
            // Close enough to the target: navigation is finished.
            stop();

        } else {
            // The smartRoute option defaults to true when the get_direction module has no value
            // set.
            boolean smart = ConfigManager.get()
                    .moduleConfig("get_direction")
                    .extraBoolean("smartRoute", true);
            RouteFinder.tick(target, smart);
        }
    }

    public static String eta() {
        if (target == null) return "--";
        double seconds = RouteFinder.etaSeconds(target);
        // NaN, zero, negative or more than 48 hours all show "--". For example, 0.3 s rounds to 0
        // and is raised to "1s", and 3725 s becomes "1h 02m".
        if (!(seconds > 0.0) || seconds > 172_800.0) return "--";
        long value = Math.max(1L, Math.round(seconds));
        if (value < 60L) return value + "s";
        if (value < 3_600L) return String.format("%dm %02ds", value / 60L, value % 60L);
        return String.format("%dh %02dm", value / 3_600L, (value / 60L) % 60L);
    }

    public static boolean usesBoat() {
        NavigationRoute route = RouteFinder.current();
        return route != null && route.usesBoat();
    }

    /**
     * With no route, returns NONE here and 0 from fireworks.
     */
    public static NavigationRoute.Cue cue() {
        NavigationRoute route = RouteFinder.current();
        return route == null ? NavigationRoute.Cue.NONE : route.cue();
    }

    public static int fireworks() {
        NavigationRoute route = RouteFinder.current();
        return route == null ? 0 : route.fireworks();
    }
}
