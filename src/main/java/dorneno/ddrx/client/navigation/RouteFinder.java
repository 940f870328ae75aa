/*
 * Computes a client-side route from the player to a waypoint and keeps it in one shared static
 * field that tick refreshes every tick. On foot or by boat, search shortens the goal to a reach
 * distance and runs a grid A* over columns classified by the nested Scanner. The raw cell path is
 * then thinned by stringPull, resampled per block by drape, softened on water by roundWater and
 * re-heighted by restickY, and only after that are remaining blocks and seconds measured. When
 * method_6128 holds, elytraRoute instead lays a straight climb, cruise and descent profile with a
 * firework count. steer, etaSeconds and remainingBlocks read the cached route, while the
 * last-input fields decide when tick searches again.
 */
package dorneno.ddrx.client.navigation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2902;
import net.minecraft.class_310;
import net.minecraft.class_3486;
import net.minecraft.class_3489;
import net.minecraft.class_638;
import net.minecraft.class_746;

import dorneno.ddrx.DorneNo;

/**
 * Builds and caches traversable routes toward the active waypoint.
 */
@Environment(EnvType.CLIENT)
public final class RouteFinder {
    // Assumed horizontal travel speeds in blocks per second.
    private static final float SPRINT = 5.612F;
    private static final float SWIM = 2.2F;
    private static final float BOAT = 5.9F;
    private static final float ICE_BOAT = 40.0F;
    private static final float BLUE_ICE_BOAT = 72.0F;
    private static final float FLY = 10.92F;
    private static final float ELYTRA = 30.0F;
    /**
     * Seconds added in moveCost for each block of rise between two cells, on top of the travel
     * time.
     */
    private static final float CLIMB_PENALTY = 0.55F;
    /**
     * Seconds added for each block of drop beyond the first on land moves, so a 4-block fall costs
     * 1.5 extra seconds.
     */
    private static final float DROP_PENALTY = 0.5F;
    /**
     * Extra seconds charged to every boat move that crosses between a water or ice cell and any
     * other kind, so the search does not hop in and out of water.
     */
    private static final float SHORE_SECONDS = 2.1F;
    /**
     * astar stops after this many expansions or MAX_NANOS (12 ms), whichever comes first, and then
     * falls back to the best partial endpoint.
     */
    private static final int MAX_EXPAND = 24_000;
    private static final long MAX_NANOS = 12_000_000L;
    /**
     * Reach in blocks of the clamped search goal outside interior mode; interior searches use 96
     * instead.
     */
    private static final int LOOKAHEAD = 320;
    /**
     * Margin around the start-to-goal box, in blocks, converted to cells in astar with a floor of
     * 8 cells.
     */
    private static final int PAD_BLOCKS = 80;
    /**
     * Ticks after a successful search during which a short leftover route alone cannot trigger
     * another search.
     */
    private static final int HOLD_TICKS = 12;
    /**
     * A route.stray value at or above this distance forces a new search.
     */
    private static final double STRAY_REPLAN = 8.0;
    /**
     * A leftover route shorter than this, with the target still more than 36 blocks away, asks for
     * a fresh search once the hold has run out.
     */
    private static final double NEED_MORE = 28.0;

    /**
     * Each update replaces the whole route object, so callers copy it into a local first and then
     * work on one consistent route.
     */
    private static volatile NavigationRoute current = NavigationRoute.EMPTY;
    /**
     * Counts down once per quiet tick; while it is above zero, needMore cannot start a search.
     */
    private static int holdTicks;
    /**
     * The last* fields hold the inputs of the previous tick; tick compares them with the current
     * inputs to decide whether a search is forced.
     */
    private static boolean lastBoat;
    private static boolean lastRiding;
    private static boolean lastElytra;
    private static boolean lastSmart;
    /**
     * Destination key in the form "dimension:x,z" built in tick.
     */
    private static String lastDest = "";
    // Cruise altitude chosen for the current elytra destination; NaN until chosen.
    private static double elytraCruise = Double.NaN;

    private RouteFinder() {
    }

    public static NavigationRoute current() {
        return current;
    }

    /**
     * Clearing lastDest means the next tick with a target sees a new destination key and forces a
     * search, because a built key always contains ":" and ",".
     */
    public static void reset() {
        current = NavigationRoute.EMPTY;
        holdTicks = 0;
        lastDest = "";
        lastElytra = false;
        lastRiding = false;
        elytraCruise = Double.NaN;
    }

    /**
     * Updates the route every tick, re-searching only when the target, mode,
     * vehicle, or route quality (distance from path, leftover length) changes.
     */
    public static void tick(Waypoint target, boolean smart) {
        // A missing player, level or target clears all cached state instead of keeping a route for
        // a world that is gone.
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        class_638 level = mc.field_1687;
        if (player == null || level == null || target == null) {
            reset();
            return;
        }

        boolean boat = hasBoat(player);
        boolean riding = ridingBoat(player);
        boolean elytra = elytraPreferred(player, target);
        // x and z are rounded and y is left out, so waypoint moves under half a block, or purely
        // vertical moves, do not count as a new destination.
        String dest = target.dimension + ":" + Math.round(target.x) + "," + Math.round(target.z);
        if (elytra) {
            // Elytra flight gets its own 3D route instead of the land/water path.
            if (!dest.equals(lastDest)) {
                // A new destination discards the old cruise altitude so cruiseAltitude picks one
                // that fits the new target.
                elytraCruise = Double.NaN;
            }
            // The elytra route is cheap and is rebuilt every tick, ignoring the hold counter and
            // the replan tests below.
            current = elytraRoute(player, target);
            holdTicks = 4;
            lastBoat = boat;
            lastRiding = riding;
            // Setting lastElytra makes the first non-elytra tick afterwards force a ground search,
            // since the elytra route is useless on foot.
            lastElytra = true;
            lastSmart = smart;
            lastDest = dest;
            return;
        }
        NavigationRoute route = current;
        if (route != null && !route.nodes().isEmpty()) {
            // Time already travelled must be removed before deciding whether
            // the remaining route has become suspiciously longer.
            route = trimAndRefresh(route, player, boat, target);
            current = route;
        }
        // With no route, stray is infinite and therefore exceeds STRAY_REPLAN, which forces a
        // search.
        double stray = route == null
                ? Double.POSITIVE_INFINITY
                : route.stray(player.method_23317(), player.method_23321());

        // The last test catches detours: with a straight distance of 30, the limit is max(48,
        // 52.5) = 52.5, so a leftover route of 60 blocks forces a new search.
        boolean force = !dest.equals(lastDest)
                || smart != lastSmart
                || boat != lastBoat
                || riding != lastRiding
                || lastElytra
                || route == null
                || route.nodes().isEmpty()
                || stray >= STRAY_REPLAN
                || (!route.nodes().isEmpty()
                && remainingLength(route) > Math.max(48, distTo(player, target) * 1.75));

        // Typically an incomplete route clamped at the reach distance that the player has nearly
        // used up while the target is still far off.
        boolean needMore = route != null
                && !route.nodes().isEmpty()
                && remainingLength(route) < NEED_MORE
                && distTo(player, target) > 36.0;
        // Without a forced reason, a needMore request waits until holdTicks reaches zero; the
        // counter drops once per such tick.
        if (!force && (!needMore || holdTicks > 0)) {
            if (holdTicks > 0) {
                holdTicks--;
            }
            lastBoat = boat;
            lastRiding = riding;
            lastElytra = false;
            lastSmart = smart;
            lastDest = dest;
            return;
        }

        try {
            // A successful search restarts the hold; the straight fallback also gets the hold,
            // because steer returns null for it and the HUD shows the direct line.
            current = smart ? search(level, player, target, boat, riding) : straight(player, target, boat);
            holdTicks = HOLD_TICKS;
        } catch (RuntimeException | LinkageError ex) {
            DorneNo.LOGGER.debug("Direction route failed, using straight line", ex);
            // On failure the previous route is kept if it has nodes, and holdTicks is left
            // unchanged, so the next tick can try again.
            current = route == null || route.nodes().isEmpty() ? straight(player, target, boat) : route;
        }
        lastBoat = boat;
        lastRiding = riding;
        lastElytra = false;
        lastSmart = smart;
        lastDest = dest;
    }

    /**
     * Chooses a look-ahead node that the shared validator considers feasible.
     */
    public static NavigationRoute.Node steer(class_746 player) {
        NavigationRoute route = current;
        // The straight fallback holds only the point where it was planned: steer at the target instead.
        if (route == null || route.nodes().size() < 2) {
            return null;
        }
        // For elytra routes the first node at least 18 blocks away horizontally, counted from the
        // closest node, is steered at; if none is that far, the last node is used.
        if (route.cue() == NavigationRoute.Cue.ELYTRA) {
            int closest = route.closestIndex(player.method_23317(), player.method_23321());
            List<NavigationRoute.Node> nodes = route.nodes();
            for (int i = closest; i < nodes.size(); i++) {
                NavigationRoute.Node node = nodes.get(i);
                if (Math.hypot(node.x() - player.method_23317(), node.z() - player.method_23321()) >= 18.0) {
                    return node;
                }
            }
            return nodes.get(nodes.size() - 1);
        }

        class_638 level = class_310.method_1551().field_1687;
        boolean riding = ridingBoat(player);
        // In a boat, a nearby landing point takes priority so the player heads for the shore
        // instead of a water node past it.
        if (riding) {
            NavigationRoute.Node landing = landingSteer(route, player, level);
            if (landing != null) {
                return landing;
            }
        }
        // The route's own steer choice is used when the line to it is clear and it lies toward the
        // route's end.
        NavigationRoute.Node preferred = route.steer(player.method_23317(), player.method_23321());
        if (usableSteer(level, player, preferred, riding) && aheadOf(player, preferred, route)) {
            return preferred;
        }

        // Otherwise the first forward node between 4 and 28 blocks away that passes both checks is
        // taken, starting from the closest node.
        int closest = route.closestIndex(player.method_23317(), player.method_23321());
        List<NavigationRoute.Node> nodes = route.nodes();
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (!aheadOf(player, node, route) || !usableSteer(level, player, node, riding)) {
                continue;
            }
            double d = Math.hypot(node.x() - player.method_23317(), node.z() - player.method_23321());
            if (d >= 4.0 && d <= 28.0) {
                return node;
            }
        }
        // No forward node passed the feasibility check: return null rather than
        // substituting a node that points backwards.
        return null;
    }

    /**
     * Returns whether the node lies on the same side of the player as the
     * route's final node.
     */
    private static boolean aheadOf(class_746 player, NavigationRoute.Node node, NavigationRoute route) {
        if (node == null || route.nodes().isEmpty()) {
            return false;
        }
        NavigationRoute.Node dest = route.nodes().get(route.nodes().size() - 1);
        double fdx = dest.x() - player.method_23317();
        double fdz = dest.z() - player.method_23321();
        double ndx = node.x() - player.method_23317();
        double ndz = node.z() - player.method_23321();
        // When the player is within 1 block of the final node the direction is undefined, so every
        // node counts as ahead.
        if (fdx * fdx + fdz * fdz < 1.0) {
            return true;
        }
        // A positive dot product means the angle between the two offsets is under 90 degrees; with
        // the end at (+10, 0), a node at (3, 5) gives 30 and is ahead, while (-2, 5) gives -20 and
        // is not.
        return fdx * ndx + fdz * ndz > 0.0;
    }

    public static boolean blockedTo(class_746 player, double x, double z) {
        // The probe node takes the player's own height from method_23318, so blocked samples a
        // level line at the player's feet and head.
        return blocked(class_310.method_1551().field_1687, player, new NavigationRoute.Node(x, player.method_23318(), z, NavigationRoute.Kind.LAND));
    }

    /**
     * Returns -1 when there is no player or target, so callers can tell "unknown" from a real
     * estimate.
     */
    public static double etaSeconds(Waypoint target) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || target == null) {
            return -1;
        }
        NavigationRoute route = current;
        // The route's seconds are preferred because they include terrain, water and boat speeds
        // from moveCost.
        if (route != null && !route.nodes().isEmpty() && route.remainingSeconds() > 0) {
            return route.remainingSeconds();
        }
        // Fallback: straight horizontal distance over assumedSpeed, for example 112 blocks at the
        // sprint speed of 5.612 gives about 20 seconds.
        return Math.hypot(player.method_23317() - target.x, player.method_23321() - target.z) / assumedSpeed(player, false);
    }

    public static double remainingBlocks(Waypoint target) {
        class_746 player = class_310.method_1551().field_1724;
        if (player == null || target == null) {
            return 0;
        }
        NavigationRoute route = current;
        // The route figure is horizontal only; the fallback below is a full 3D straight-line
        // distance.
        if (route != null && route.remainingBlocks() > 0) {
            return route.remainingBlocks();
        }
        double dx = player.method_23317() - target.x;
        double dy = player.method_23318() - target.y;
        double dz = player.method_23321() - target.z;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /**
     * True when riding a boat, when any inventory slot or the method_6079 stack holds one, or when
     * method_7382 reports either class_3489 field; any exception during that last check counts as
     * no boat.
     */
    static boolean hasBoat(class_1657 player) {
        if (ridingBoat(player) || inventoryHasBoat(player)) {
            return true;
        }
        try {
            return player.method_31548().method_7382(class_3489.field_15536)
                    || player.method_31548().method_7382(class_3489.field_38080);
        } catch (RuntimeException | LinkageError ex) {
            return false;
        }
    }

    static boolean ridingBoat(class_1657 player) {
        class_1297 vehicle = player.method_5854();
        if (vehicle == null) {
            return false;
        }
        // Any vehicle whose type id contains "boat" or "raft" as a substring qualifies.
        String id = vehicle.method_5864().method_5882();
        return id.contains("boat") || id.contains("raft");
    }

    /**
     * Checks run in order and the first match wins; boatPreferred gives BOAT only while
     * method_5799 or method_5681 also holds, otherwise the player falls through to SWIM or SPRINT.
     */
    static float assumedSpeed(class_1657 player, boolean boatPreferred) {
        if (player.method_6128()) return ELYTRA;
        if (player.method_31549().field_7479) return FLY;
        if (ridingBoat(player) || (boatPreferred && (player.method_5799() || player.method_5681()))) return BOAT;
        if (player.method_5681() || player.method_5799()) return SWIM;
        return SPRINT;
    }

    private static boolean elytraPreferred(class_746 player, Waypoint target) {
        if (!player.method_6128()) {
            return false;
        }
        return true;
    }

    /**
     * Scans slots 0 to size - 1 and then the method_6079 stack; if reading the size throws, the
     * result is false without scanning.
     */
    private static boolean inventoryHasBoat(class_1657 player) {
        class_1661 inventory = player.method_31548();
        int size;
        try {
            size = inventory.method_5439();
        } catch (RuntimeException | LinkageError ex) {
            return false;
        }
        for (int i = 0; i < size; i++) {
            if (isBoatStack(inventory.method_5438(i))) {
                return true;
            }
        }
        return isBoatStack(player.method_6079());
    }

    /**
     * A null or empty stack is not a boat; otherwise the stack qualifies if it matches either
     * class_3489 field or its item id contains "boat" or "raft".
     */
    private static boolean isBoatStack(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return false;
        }
        if (stack.method_31573(class_3489.field_15536) || stack.method_31573(class_3489.field_38080)) {
            return true;
        }
        String id = stack.method_7909().method_7876();
        return id.contains("boat") || id.contains("raft");
    }

    private static NavigationRoute elytraRoute(class_746 player, Waypoint target) {
        double px = player.method_23317();
        double py = player.method_23318();
        double pz = player.method_23321();
        double dx = target.x - px;
        double dz = target.z - pz;
        double horiz = Math.hypot(dx, dz);
        // Clamping to 1 avoids dividing by zero when the target is straight above or below; the
        // direction vector is then shorter than unit length.
        if (horiz < 1.0) {
            horiz = 1.0;
        }
        double ux = dx / horiz;
        double uz = dz / horiz;
        // The cruise height is chosen once per destination and kept while the player stays within
        // 48 blocks of it, so the profile does not shift every tick as the player rises and falls.
        if (Double.isNaN(elytraCruise) || Math.abs(py - elytraCruise) > 48.0) {
            elytraCruise = cruiseAltitude(py, target.y);
        }
        double cruise = elytraCruise;
        // Points closer than this lead distance (10 to 16 blocks, 12% of the horizontal distance)
        // are skipped so no node lies under the player; at 100 blocks the lead is 12.
        double ahead = Math.min(16.0, Math.max(10.0, horiz * 0.12));
        // Rockets are counted for the whole trip: horizontal distance, height difference to the
        // target, and the climb still needed to reach cruise.
        int rockets = fireworksFor(horiz, target.y - py, Math.max(0, cruise - py));
        // Without rockets and with the target more than 4 blocks above, a slower 16 blocks per
        // second is assumed for the ETA.
        float speed = (rockets > 0 || target.y <= py + 4) ? ELYTRA : 16.0F;

        List<NavigationRoute.Node> nodes = new ArrayList<>();
        // Roughly one node every 8 blocks with at least 4 steps; at 100 blocks that is 13 steps
        // about 7.7 blocks apart.
        int steps = Math.max(4, (int) Math.ceil(horiz / 8.0));
        for (int i = 0; i <= steps; i++) {
            double along = horiz * i / steps;
            if (along < ahead) {
                continue;
            }
            // Each node sits 3.4 blocks below the profile height returned by elytraHeight.
            double y = elytraHeight(along, horiz, py, target.y, cruise) - 3.4;
            nodes.add(new NavigationRoute.Node(px + ux * along, y, pz + uz * along, NavigationRoute.Kind.AIR));
        }
        // When the target is closer than the lead distance, for example 6 blocks against a lead of
        // 10, every step is skipped and the target itself becomes the only node.
        if (nodes.isEmpty()) {
            nodes.add(new NavigationRoute.Node(target.x, target.y + 0.5, target.z, NavigationRoute.Kind.AIR));
        }
        // Example: 500 blocks with a lead of 16 leaves 484; a climb of 20 and a drop of 30 add 7
        // and 4.5, giving 495.5 blocks, or about 16.5 seconds at 30 blocks per second.
        double remain = Math.max(8.0, horiz - ahead);
        double climb = Math.max(0.0, cruise - py);
        double drop = Math.max(0.0, cruise - target.y);
        double path = remain + climb * 0.35 + drop * 0.15;
        return new NavigationRoute(nodes, remain, path / speed, false, false,
                NavigationRoute.Cue.ELYTRA, rockets);
    }

    /**
     * Examples from a player at 64: a target at 100 gives 110, a target at 40 keeps 64, and a
     * target at 66 gives 74; the result is capped 6 below method_31600, or at 320 without a level.
     */
    private static double cruiseAltitude(double py, double ty) {
        double maxY = 320.0;
        class_638 level = class_310.method_1551().field_1687;
        if (level != null) {
            maxY = level.method_31600() - 6;
        }
        double cruise;
        if (ty > py + 6.0) {
            cruise = ty + 10.0;
        } else if (ty < py - 8.0) {
            cruise = py;
        } else {
            cruise = Math.max(py, ty) + 8.0;
        }
        return Math.min(cruise, maxY);
    }

    /**
     * Climb runs over at most 35% of the distance and descent over at most the final 60%; with 200
     * blocks, a start at 64 and cruise at 110, the climb spans min(70, max(28, 368)) = 70 blocks.
     */
    private static double elytraHeight(double along, double horiz, double py, double ty, double cruise) {
        double climbNeed = Math.max(0.0, cruise - py);
        double drop = Math.max(0.0, cruise - ty);
        double climbDist = climbNeed > 0.5 ? Math.min(horiz * 0.35, Math.max(28.0, climbNeed * 8.0)) : 0.0;
        double descendDist = drop > 0.5 ? Math.min(horiz * 0.60, Math.max(28.0, drop * 10.0)) : 0.0;
        // Where the climb and descent spans overlap on short trips, the climb branch is checked
        // first and wins.
        if (climbDist > 0 && along <= climbDist) {
            double t = smooth(along / climbDist);
            return py + (cruise - py) * t;
        }
        if (descendDist > 0 && along >= horiz - descendDist) {
            double t = smooth((along - (horiz - descendDist)) / descendDist);
            return cruise + (ty - cruise) * t;
        }
        return cruise;
    }

    /**
     * Smoothstep: clamps to 0..1 and eases in and out with zero slope at both ends, so 0.25 maps
     * to 0.15625 and 0.5 stays 0.5.
     */
    private static double smooth(double t) {
        t = Math.clamp(t, 0, 1);
        return t * t * (3 - 2 * t);
    }

    /**
     * Short, nearly level trips (under 12 blocks and under 6 blocks of height difference) need no
     * rockets.
     */
    private static int fireworksFor(double horiz, double destDy, double climb) {
        if (horiz < 12 && Math.abs(destDy) < 6) {
            return 0;
        }
        // A destination far enough below the player is reached mostly by gliding.
        double glideDrop = horiz * 0.10;
        // Example of the gliding case: 400 blocks with the target 50 below and no climb passes -50
        // <= -16 and gives ceil(220 / 140) = 2 rockets.
        if (destDy <= -glideDrop * 0.40 && climb < 4.0) {
            return horiz > 220 ? Math.max(0, (int) Math.ceil((horiz - 180) / 140.0)) : 0;
        }
        // Otherwise one rocket per 95 blocks beyond the first 36, plus one per 32 blocks of climb
        // above 6; 400 blocks level with a climb of 10 gives 4 + 1 = 5.
        int along = (int) Math.ceil(Math.max(0, horiz - 36) / 95.0);
        int up = climb > 6 ? (int) Math.ceil(climb / 32.0) : 0;
        return along + up;
    }

    /**
     * A single node at the player, marked incomplete, with an ETA over the whole horizontal
     * distance; the boat speed applies only while method_5799 holds.
     */
    private static NavigationRoute straight(class_746 player, Waypoint target, boolean boat) {
        double dist = Math.hypot(player.method_23317() - target.x, player.method_23321() - target.z);
        float speed = assumedSpeed(player, boat && player.method_5799());
        List<NavigationRoute.Node> nodes = List.of(
                new NavigationRoute.Node(player.method_23317(), player.method_23318() + 0.12, player.method_23321(), NavigationRoute.Kind.LAND));
        return new NavigationRoute(nodes, dist, dist / speed, false, true, NavigationRoute.Cue.NONE, 0);
    }

    private static NavigationRoute search(class_638 level, class_746 player, Waypoint target, boolean boat, boolean riding) {
        // Interior mode holds when not riding and either level.method_8597().comp_643() holds, or
        // the player's block fails method_8311 and the field_13202 height at the player's column
        // is at least 16 above the player's block y.
        boolean interior = !riding && (level.method_8597().comp_643()
                || (!level.method_8311(player.method_24515())
                && level.method_8624(class_2902.class_2903.field_13202, player.method_31477(), player.method_31479())
                >= player.method_31478() + 16));
        double dist = distTo(player, target);
        // Coarser cells for longer trips keep the grid small: 500 blocks uses 8-block cells, 200
        // uses 4, and 100 or any interior search uses 2.
        int step = interior ? 2 : (dist > 420 ? 8 : dist > 140 ? 4 : 2);
        double reach = interior ? 96.0 : LOOKAHEAD;
        return astar(level, player, target, boat, riding, clampGoal(player, target, reach), step, interior);
    }

    /**
     * A target beyond the reach is replaced by the point at the reach distance along the same
     * line; a target 1000 blocks east with a reach of 320 becomes a goal 320 blocks east.
     */
    private static double[] clampGoal(class_746 player, Waypoint target, double reach) {
        double dx = target.x - player.method_23317();
        double dz = target.z - player.method_23321();
        double dist = Math.hypot(dx, dz);
        if (dist <= reach || dist < 1.0) {
            return new double[]{target.x, target.z};
        }
        return new double[]{player.method_23317() + dx / dist * reach, player.method_23321() + dz / dist * reach};
    }

    /**
     * Runs an 8-connected A* search backed by per-column cached feet heights.
     */
    private static NavigationRoute astar(class_638 level, class_746 player, Waypoint target, boolean boat,
                                         boolean riding, double[] goal, int step, boolean interior) {
        double goalX = goal[0];
        double goalZ = goal[1];
        // floorDiv keeps negative coordinates in the correct cell: block -1 with a step of 4 falls
        // in cell -1, not cell 0.
        int startX = Math.floorDiv(player.method_31477(), step);
        int startZ = Math.floorDiv(player.method_31479(), step);
        int goalCellX = Math.floorDiv((int) Math.floor(goalX), step);
        int goalCellZ = Math.floorDiv((int) Math.floor(goalZ), step);
        // Padding lets the search go around obstacles that stick out past the start-to-goal box; a
        // step of 8 gives max(8, 10) = 10 cells, and a step of 2 gives 40.
        int pad = Math.max(8, PAD_BLOCKS / step);
        int minX = Math.min(startX, goalCellX) - pad;
        int maxX = Math.max(startX, goalCellX) + pad;
        int minZ = Math.min(startZ, goalCellZ) - pad;
        int maxZ = Math.max(startZ, goalCellZ) + pad;
        int width = maxX - minX + 1;
        int height = maxZ - minZ + 1;
        // Keep the search arrays bounded even for long routes.
        if (width * height > 48_400) {
            return straight(player, target, boat);
        }

        int cells = width * height;
        // All per-cell arrays share the index iz * width + ix from index; sampled marks cells
        // whose column has already been scanned, so each column is scanned once.
        float[] gScore = new float[cells];
        int[] parent = new int[cells];
        byte[] sampled = new byte[cells];
        short[] cellY = new short[cells];
        byte[] kind = new byte[cells];
        Arrays.fill(gScore, Float.POSITIVE_INFINITY);
        Arrays.fill(parent, -1);

        class_2338.class_2339 pos = new class_2338.class_2339();
        Scanner scanner = new Scanner(level, pos, interior, player.method_31478(), boat);
        int start = index(startX, startZ, minX, minZ, width, height);
        int goalIdx = index(goalCellX, goalCellZ, minX, minZ, width, height);
        if (start < 0 || goalIdx < 0) {
            return straight(player, target, boat);
        }
        sample(scanner, startX, startZ, step, start, sampled, cellY, kind);
        // The start cell is forced walkable so the search can leave a column the scanner rejects,
        // taking the player's rounded height as its floor.
        if (kind[start] == Scanner.BLOCKED || kind[start] == Scanner.LAVA) {
            kind[start] = riding ? Scanner.WATER : Scanner.LAND;
            cellY[start] = (short) Math.round(player.method_23318());
        }
        gScore[start] = 0;
        // Queue entries hold {cell index, float bits of f}; an improved cell is added again
        // instead of updated, so a cell can appear more than once in the queue.
        PriorityQueue<int[]> open = new PriorityQueue<>(Comparator.comparingDouble(a -> Float.intBitsToFloat(a[1])));
        open.add(new int[]{start, Float.floatToIntBits(heuristic(startX, startZ, goalCellX, goalCellZ, step, boat))});

        long deadline = System.nanoTime() + MAX_NANOS;
        int expanded = 0;
        boolean reached = false;
        int[] dx = {1, -1, 0, 0, 1, 1, -1, -1};
        int[] dz = {0, 0, 1, -1, 1, -1, 1, -1};
        // The loop ends on an empty queue, on MAX_EXPAND expansions or at the deadline; only
        // reaching the goal sets reached.
        while (!open.isEmpty() && expanded < MAX_EXPAND && System.nanoTime() < deadline) {
            int currentIdx = open.poll()[0];
            int cx = minX + currentIdx % width;
            int cz = minZ + currentIdx / width;
            // The goal counts as reached when it is polled, not when it is pushed, so the path
            // found is the cheapest one by f order.
            if (currentIdx == goalIdx) {
                reached = true;
                break;
            }
            expanded++;
            for (int dir = 0; dir < dx.length; dir++) {
                int nx = cx + dx[dir];
                int nz = cz + dz[dir];
                int ni = index(nx, nz, minX, minZ, width, height);
                // sample scans and caches the neighbour's column and rejects lava and blocked
                // cells before any line check runs.
                if (ni < 0 || !sample(scanner, nx, nz, step, ni, sampled, cellY, kind)) {
                    continue;
                }
                // Cell centres are joined by a block-by-block line check, so coarse cells cannot
                // jump over a wall or a cliff lying between them.
                if (!walkableBetween(scanner, cx * step + step / 2, cz * step + step / 2,
                        nx * step + step / 2, nz * step + step / 2, boat)) {
                    continue;
                }
                // Diagonal moves cost the square root of 2 times the cell size.
                float dist = (dir < 4 ? 1f : 1.4142f) * step;
                float cost = moveCost(kind[currentIdx], cellY[currentIdx], kind[ni], cellY[ni], dist, boat);
                if (cost < 0) {
                    continue;
                }
                float tentative = gScore[currentIdx] + cost;
                // An improvement must beat the stored score by more than 0.001, so float noise
                // does not keep re-queuing the same cell.
                if (tentative + 0.001f >= gScore[ni]) {
                    continue;
                }
                gScore[ni] = tentative;
                parent[ni] = currentIdx;
                float f = tentative + heuristic(nx, nz, goalCellX, goalCellZ, step, boat);
                open.add(new int[]{ni, Float.floatToIntBits(f)});
            }
        }

        // When the goal was not reached, bestOpen picks the reached cell that is closest to the
        // goal after cost and kind weighting.
        int end = reached ? goalIdx : bestOpen(gScore, kind, minX, minZ, width, height, goalCellX, goalCellZ, step, start);
        // An endpoint with no parent that is not the start means nothing usable was reached, so
        // the straight route is used.
        if (parent[end] < 0 && end != start) {
            return straight(player, target, boat);
        }
        List<NavigationRoute.Node> raw = new ArrayList<>();
        int guard = 0;
        // The guard stops the parent walk after one step per cell at most.
        for (int at = end; at >= 0 && guard++ < cells; at = parent[at]) {
            int cx = minX + at % width;
            int cz = minZ + at / width;
            raw.add(nodeAt(cx, cz, step, cellY[at], kind[at]));
            if (at == start) {
                break;
            }
        }
        if (raw.isEmpty()) {
            return straight(player, target, boat);
        }
        // Prepend the player's exact position so the route starts where the
        // player stands instead of at the search-grid centre.
        raw.add(new NavigationRoute.Node(player.method_23317(), player.method_23318() + 0.12, player.method_23321(), kindToEnum(kind[start])));
        // Reversing turns the end-to-start walk into a start-to-end list with the player's
        // position first.
        Collections.reverse(raw);

        // A reached goal still counts as incomplete when the target is over 328 blocks away,
        // because the goal was then clamped at the reach distance.
        boolean incomplete = !reached || distTo(player, target) > 328.0;
        // Order matters: stringPull thins the coarse cells, drape then resamples about once per
        // block, roundWater bends those water nodes, and restickY puts every node back on scanned
        // ground.
        List<NavigationRoute.Node> nodes = stringPull(scanner, raw, boat);
        nodes = drape(scanner, nodes);
        nodes = roundWater(nodes);
        nodes = restickY(scanner, nodes);
        // A route uses the boat only when one is available and at least one node is water or ice.
        boolean usesBoat = boat && hasWater(nodes);
        Remaining remaining = remainingOf(nodes, player.method_23317(), player.method_23318(), player.method_23321(), boat, target, incomplete);
        return new NavigationRoute(nodes, remaining.blocks, remaining.seconds, usesBoat, incomplete,
                cueOf(nodes, player, boat), 0);
    }

    /**
     * Nodes up to two before the closest one are dropped, so with a closest index of 5, nodes 0 to
     * 3 go and node 4 remains behind the player to keep the current segment.
     */
    private static NavigationRoute trimAndRefresh(NavigationRoute route, class_746 player, boolean boat, Waypoint target) {
        List<NavigationRoute.Node> nodes = new ArrayList<>(route.nodes());
        if (nodes.size() >= 2) {
            int closest = route.closestIndex(player.method_23317(), player.method_23321());
            if (closest > 1) {
                nodes.subList(0, closest - 1).clear();
            }
        }
        // Blocks and seconds are recomputed from the player's current position, while incomplete
        // status and the firework count are carried over.
        Remaining remaining = remainingOf(nodes, player.method_23317(), player.method_23318(), player.method_23321(), boat, target, route.incomplete());
        return new NavigationRoute(nodes, remaining.blocks, remaining.seconds, route.usesBoat() && boat,
                route.incomplete(), cueOf(nodes, player, boat), route.fireworks());
    }

    private static Remaining remainingOf(List<NavigationRoute.Node> nodes, double px, double py, double pz, boolean boat, Waypoint target, boolean incomplete) {
        // With fewer than two nodes the estimate is the straight horizontal distance to the target
        // at sprint speed.
        if (nodes.size() < 2) {
            double extra = target == null ? 0 : Math.hypot(px - target.x, pz - target.z);
            return new Remaining(extra, extra / SPRINT);
        }
        int closest = 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            double d = Math.hypot(node.x() - px, node.z() - pz);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        if (closest < nodes.size() - 1) {
            double next = Math.hypot(nodes.get(closest + 1).x() - px, nodes.get(closest + 1).z() - pz);
            if (next + 0.75 < best) {
                closest++;
            }
        }
        // Totals start with the leg from the player to the closest node and then add every
        // following segment, all measured horizontally.
        double blocks = Math.hypot(nodes.get(closest).x() - px, nodes.get(closest).z() - pz);
        double seconds = segmentSeconds(px, py, pz, NavigationRoute.Kind.LAND, nodes.get(closest), boat);
        for (int i = closest; i < nodes.size() - 1; i++) {
            NavigationRoute.Node a = nodes.get(i);
            NavigationRoute.Node b = nodes.get(i + 1);
            blocks += Math.hypot(a.x() - b.x(), a.z() - b.z());
            seconds += segmentSeconds(a.x(), a.y(), a.z(), a.kind(), b, boat);
        }
        // An incomplete route adds the straight gap from its last node to the target, timed at
        // sprint speed.
        if (incomplete && target != null) {
            NavigationRoute.Node last = nodes.get(nodes.size() - 1);
            double extra = Math.hypot(last.x() - target.x, last.z() - target.z);
            blocks += extra;
            seconds += extra / SPRINT;
        }
        return new Remaining(blocks, seconds);
    }

    /**
     * Sum of horizontal segment lengths over the whole node list, without the player's offset from
     * the first node.
     */
    private static double remainingLength(NavigationRoute route) {
        List<NavigationRoute.Node> nodes = route.nodes();
        double sum = 0;
        for (int i = 0; i < nodes.size() - 1; i++) {
            sum += Math.hypot(nodes.get(i).x() - nodes.get(i + 1).x(), nodes.get(i).z() - nodes.get(i + 1).z());
        }
        return sum;
    }

    private static NavigationRoute.Cue cueOf(List<NavigationRoute.Node> nodes, class_1657 player, boolean boat) {
        if (nodes.isEmpty()) {
            return NavigationRoute.Cue.NONE;
        }
        // While riding, the cue is LEAVE_BOAT only if a LAND node comes within 16 blocks of path
        // ahead.
        if (ridingBoat(player)) {
            return landSoon(nodes, player.method_23317(), player.method_23321(), 16.0) ? NavigationRoute.Cue.LEAVE_BOAT : NavigationRoute.Cue.NONE;
        }
        if (!boat) {
            return NavigationRoute.Cue.NONE;
        }
        // From the closest node, the loop adds up water and ice length, giving the closest node a
        // length of 1; it stops once 18 blocks pass with under 4 blocks of water, or once a run of
        // at least 6 ends on other ground.
        double along = 0;
        double water = 0;
        double px = player.method_23317();
        double pz = player.method_23321();
        int closest = 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            double d = Math.hypot(nodes.get(i).x() - px, nodes.get(i).z() - pz);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (i > closest) {
                along += Math.hypot(node.x() - nodes.get(i - 1).x(), node.z() - nodes.get(i - 1).z());
            }
            if (along > 18.0 && water < 4.0) {
                break;
            }
            if (node.kind() == NavigationRoute.Kind.WATER || node.kind() == NavigationRoute.Kind.ICE
                    || node.kind() == NavigationRoute.Kind.BLUE_ICE) {
                water += i == closest ? 1 : Math.hypot(node.x() - nodes.get(i - 1).x(), node.z() - nodes.get(i - 1).z());
            } else if (water >= 6.0) {
                break;
            }
        }
        // BOARD_BOAT requires at least 6 blocks of water or ice close ahead.
        return water >= 6.0 ? NavigationRoute.Cue.BOARD_BOAT : NavigationRoute.Cue.NONE;
    }

    /**
     * True at the first LAND node found within the given path length from the closest node; false
     * if the path length runs out first or no land follows.
     */
    private static boolean landSoon(List<NavigationRoute.Node> nodes, double px, double pz, double within) {
        int closest = 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            double d = Math.hypot(nodes.get(i).x() - px, nodes.get(i).z() - pz);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        double along = 0;
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (i > closest) {
                along += Math.hypot(node.x() - nodes.get(i - 1).x(), node.z() - nodes.get(i - 1).z());
            }
            if (along > within) {
                return false;
            }
            if (node.kind() == NavigationRoute.Kind.LAND) {
                return true;
            }
        }
        return false;
    }

    /**
     * moveCost is reused with the node kinds converted to scanner codes, and an impassable result
     * falls back to sprint time so the ETA stays finite.
     */
    private static double segmentSeconds(double ax, double ay, double az, NavigationRoute.Kind from, NavigationRoute.Node to, boolean boat) {
        double dist = Math.hypot(ax - to.x(), az - to.z());
        if (dist < 0.001) return 0.0;
        float cost = moveCost(kindCode(from), (short)Math.round(ay), kindCode(to.kind()), (short)Math.round(to.y()), (float)dist, boat);
        return cost < 0 ? dist / SPRINT : cost;
    }

    /**
     * Returns travel seconds for one move, or -1 when the move is impassable; flat land over 4
     * blocks costs 4 / 5.612, about 0.71 seconds.
     */
    private static float moveCost(byte fromKind, short fromY, byte toKind, short toY, float dist, boolean boat) {
        if (fromKind == Scanner.LAVA || toKind == Scanner.LAVA || toKind == Scanner.BLOCKED) {
            return -1;
        }
        boolean fromIce = isIce(fromKind);
        boolean toIce = isIce(toKind);
        // water means open water at both ends, liquid allows ice at either end, and shore is true
        // exactly when one end is water or ice and the other is not.
        boolean water = fromKind == Scanner.WATER && toKind == Scanner.WATER;
        boolean liquid = waterish(fromKind) && waterish(toKind);
        boolean shore = waterish(fromKind) ^ waterish(toKind);
        float speed;
        float extra = 0f;
        if (boat && fromIce && toIce) {
            // Boats are assumed faster on blue ice than on ordinary ice.
            speed = fromKind == Scanner.BLUE_ICE || toKind == Scanner.BLUE_ICE ? BLUE_ICE_BOAT : ICE_BOAT;
        } else if (boat && liquid && (fromIce || toIce)) {
            // Boat crossing between ice and water.
            speed = 34f;
        } else if (water) {
            speed = boat ? BOAT : SWIM;
        } else if (shore) {
            speed = SPRINT;
            if (boat) extra += SHORE_SECONDS;
        } else {
            speed = SPRINT;
            // On land a rise of 2 over 4 blocks gives a slope of 0.5 and a speed of 5.612 / 1.6,
            // about 3.5; with the climb penalty of 1.1 an uphill move costs about 2.24 seconds.
            int dy = Math.abs(toY - fromY);
            float slope = dy / Math.max(1f, dist);
            // Steps of more than one block between adjacent blocks, or over a slope steeper than
            // 0.85, are treated as unclimbable.
            if (dy > 1 && dist <= 1.6f) return -1;
            if (slope > 0.85f && dy > 1) return -1;
            if (slope > 0.25f) speed /= 1f + slope * (slope > 0.6f ? 2.2f : 1.2f);
            int drop = Math.max(0, fromY - toY);
            if (drop > 1) extra += (drop - 1) * DROP_PENALTY;
        }
        // Unscanned ground is made about 8% slower so known cells are preferred when the costs are
        // otherwise equal.
        if (toKind == Scanner.UNKNOWN) speed *= 0.92f;
        int climb = Math.max(0, toY - fromY);
        // The speed floor of 0.35 keeps the division bounded after slope penalties.
        return (dist / Math.max(0.35f, speed)) + climb * CLIMB_PENALTY + extra;
    }

    private static boolean isIce(byte kind) {
        return kind == Scanner.ICE || kind == Scanner.BLUE_ICE;
    }

    private static boolean waterish(byte kind) {
        return kind == Scanner.WATER || isIce(kind);
    }

    /**
     * Example: offsets of 3 and 1 cells with a step of 4 give (3 + 0.414) * 4, about 13.66 blocks,
     * or about 2.43 seconds at sprint speed.
     */
    private static float heuristic(int x, int z, int gx, int gz, int step, boolean boat) {
        int dx = Math.abs(x - gx);
        int dz = Math.abs(z - gz);
        // Octile distance in blocks, converted to sprinting seconds.
        float octile = (Math.max(dx, dz) + 0.41419995f * Math.min(dx, dz)) * step;
        return octile / SPRINT;
    }

    /**
     * If no reached cell qualifies, the start index is returned, and astar then builds a route
     * from the start node and the player position.
     */
    private static int bestOpen(float[] gScore, byte[] kind, int minX, int minZ, int width, int height, int goalCellX, int goalCellZ, int step, int start) {
        int best = start;
        float bestScore = Float.POSITIVE_INFINITY;
        boolean anyLand = false;
        // The first pass only asks whether any LAND cell was reached at all, which decides the
        // water penalty below.
        for (int i = 0; i < gScore.length; i++) {
            if (gScore[i] < Float.POSITIVE_INFINITY && kind[i] == Scanner.LAND) {
                anyLand = true;
                break;
            }
        }
        for (int i = 0; i < gScore.length; i++) {
            if (gScore[i] >= Float.POSITIVE_INFINITY || kind[i] == Scanner.LAVA || kind[i] == Scanner.BLOCKED) {
                continue;
            }
            int cx = minX + i % width;
            int cz = minZ + i / width;
            float h = heuristic(cx, cz, goalCellX, goalCellZ, step, false);
            // Mostly closeness to the goal, with a small weight on the cost spent.
            float score = h + gScore[i] * 0.08f;
            if (kind[i] == Scanner.UNKNOWN) {
                score += 24f;
            } else if (anyLand && waterish(kind[i])) {
                // Once any land cell was reached, prefer ending on land over water.
                score += 10f;
            } else if (kind[i] == Scanner.LAND) {
                score -= 2f;
            }
            if (score < bestScore) {
                bestScore = score;
                best = i;
            }
        }
        return best;
    }

    /**
     * Cached cells return their stored verdict without scanning; new cells are scanned at their
     * centre column, with the height in the upper bits and the kind in the low byte.
     */
    private static boolean sample(Scanner scanner, int cellX, int cellZ, int step, int index, byte[] sampled, short[] cellY, byte[] kind) {
        if (sampled[index] != 0) {
            return kind[index] != Scanner.LAVA && kind[index] != Scanner.BLOCKED;
        }
        sampled[index] = 1;
        int packed = scanner.scan(cellX * step + step / 2, cellZ * step + step / 2);
        kind[index] = (byte)(packed & 0xFF);
        // Shifting the packed value keeps its sign, so heights below zero decode correctly.
        cellY[index] = (short)(packed >> 8);
        return kind[index] != Scanner.LAVA && kind[index] != Scanner.BLOCKED;
    }

    /**
     * Walks every block between the two columns by integer interpolation; columns at most one
     * block apart always pass.
     */
    private static boolean walkableBetween(Scanner scanner, int x0, int z0, int x1, int z1, boolean boat) {
        int steps = Math.max(Math.abs(x1 - x0), Math.abs(z1 - z0));
        if (steps <= 1) return true;
        int startPacked = scanner.scan(x0, z0);
        byte startKind = (byte)(startPacked & 0xFF);
        int endPacked = scanner.scan(x1, z1);
        byte endKind = (byte)(endPacked & 0xFF);
        boolean boatSpan = boat && waterish(startKind) && waterish(endKind);
        short prevY = (short)(startPacked >> 8);
        byte prevKind = startKind;
        for (int i = 1; i <= steps; i++) {
            int x = x0 + (x1 - x0) * i / steps;
            int z = z0 + (z1 - z0) * i / steps;
            int packed = scanner.scan(x, z);
            byte kind = (byte)(packed & 0xFF);
            short y = (short)(packed >> 8);
            if (kind == Scanner.LAVA || kind == Scanner.BLOCKED) return false;
            // A boat span between water or ice cells must not cross land.
            if (boatSpan && kind == Scanner.LAND) return false;
            // Height jumps only matter on dry ground; any step that touches water or ice at either
            // end skips the one-block height rule.
            boolean surface = kind == Scanner.WATER || isIce(kind) || prevKind == Scanner.WATER || isIce(prevKind);
            if (!surface && Math.abs(y - prevY) > 1) return false;
            prevY = y;
            prevKind = kind;
        }
        // The end column is checked once more because the loop's last sample can be rejected only
        // through the height rule.
        return endKind != Scanner.LAVA && endKind != Scanner.BLOCKED;
    }

    /**
     * Finds the first LAND node ahead of the closest node and the last water or ice node seen
     * before it.
     */
    private static NavigationRoute.Node landingSteer(NavigationRoute route, class_746 player, class_638 level) {
        List<NavigationRoute.Node> nodes = route.nodes();
        if (nodes.isEmpty()) return null;
        int closest = route.closestIndex(player.method_23317(), player.method_23321());
        NavigationRoute.Node beach = null;
        NavigationRoute.Node lastWater = null;
        for (int i = closest; i < nodes.size(); i++) {
            NavigationRoute.Node node = nodes.get(i);
            if (node.kind() == NavigationRoute.Kind.WATER || node.kind() == NavigationRoute.Kind.ICE
                    || node.kind() == NavigationRoute.Kind.BLUE_ICE) {
                lastWater = node;
            }
            if (node.kind() == NavigationRoute.Kind.LAND) {
                beach = node;
                break;
            }
        }
        // The landing node is used only when it is 2 to 28 blocks away and the line to it is
        // clear; otherwise the last water node is tried.
        if (beach != null && !blocked(level, player, beach)) {
            double d = Math.hypot(beach.x() - player.method_23317(), beach.z() - player.method_23321());
            if (d >= 2.0 && d <= 28.0) return beach;
        }
        if (lastWater != null && usableSteer(level, player, lastWater, true)) return lastWater;
        return null;
    }

    /**
     * Nodes of UNKNOWN kind are never steered at, since their ground was never scanned.
     */
    private static boolean usableSteer(class_638 level, class_746 player, NavigationRoute.Node node, boolean riding) {
        if (node == null || node.kind() == NavigationRoute.Kind.UNKNOWN) return false;
        if (riding && node.kind() == NavigationRoute.Kind.LAND && blocked(level, player, node)) return false;
        return !blocked(level, player, node);
    }

    /**
     * Samples at most 10 points on the line from the player to the node (25 blocks gives one every
     * 2.5 blocks) and reports blocked when the feet or head block there passes method_26225.
     */
    private static boolean blocked(class_638 level, class_746 player, NavigationRoute.Node to) {
        if (level == null || to == null) return false;
        double x0 = player.method_23317();
        double y0 = player.method_23318();
        double z0 = player.method_23321();
        double dist = Math.hypot(to.x() - x0, to.z() - z0);
        int steps = Math.min(10, Math.max(1, (int) Math.ceil(dist)));
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int i = 1; i <= steps; i++) {
            double t = (double) i / steps;
            int x = (int) Math.floor(x0 + (to.x() - x0) * t);
            // The height is interpolated between the player and the node and raised by 0.2 before
            // flooring, so a feet height just below a whole block still samples the standing
            // block.
            int y = (int) Math.floor(y0 + (to.y() - y0) * t + 0.20);
            int z = (int) Math.floor(z0 + (to.z() - z0) * t);
            // A sample in a chunk that method_21730 does not return ends the check as not blocked.
            if (level.method_2935().method_21730(x >> 4, z >> 4) == null) return false;
            class_2680 feet = level.method_8320(pos.method_10103(x, y, z));
            class_2680 head = level.method_8320(pos.method_10103(x, y + 1, z));
            if (feet.method_26225() || head.method_26225()) return true;
        }
        return false;
    }

    /**
     * Returns -1 for cells outside the search box, which callers treat as unusable.
     */
    private static int index(int x, int z, int minX, int minZ, int width, int height) {
        int ix = x - minX;
        int iz = z - minZ;
        if (ix < 0 || iz < 0 || ix >= width || iz >= height) return -1;
        return iz * width + ix;
    }

    /**
     * With a step of 4, cell 3 has its centre at 14.0; every node sits 0.12 above the standing
     * height.
     */
    private static NavigationRoute.Node nodeAt(int cellX, int cellZ, int step, short standY, byte kind) {
        return new NavigationRoute.Node(cellX * step + step / 2.0, standY + 0.12, cellZ * step + step / 2.0, kindToEnum(kind));
    }

    /**
     * Resamples the route at roughly one node per block, placing each node on
     * the scanned ground height and skipping lava or blocked columns.
     */
    private static List<NavigationRoute.Node> drape(Scanner scanner, List<NavigationRoute.Node> nodes) {
        if (nodes.size() < 2) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>();
        out.add(lift(scanner, nodes.get(0)));
        for (int i = 0; i < nodes.size() - 1; i++) {
            NavigationRoute.Node a = nodes.get(i);
            NavigationRoute.Node b = nodes.get(i + 1);
            // Roughly one sample per block of segment length, and at least one, so a 7.4-block
            // segment gives 7 samples.
            int steps = Math.max(1, (int) Math.round(Math.hypot(b.x() - a.x(), b.z() - a.z())));
            for (int s = 1; s <= steps; s++) {
                double t = (double) s / steps;
                double x = a.x() + (b.x() - a.x()) * t;
                double z = a.z() + (b.z() - a.z()) * t;
                int packed = scanner.scan((int) Math.floor(x), (int) Math.floor(z));
                byte kind = (byte)(packed & 0xFF);
                if (kind == Scanner.LAVA || kind == Scanner.BLOCKED) continue;
                short stand = (short)(packed >> 8);
                // An unscanned column takes the kind of the nearer segment end.
                NavigationRoute.Kind mapped = kind == Scanner.UNKNOWN ? (t > 0.5 ? b.kind() : a.kind()) : kindToEnum(kind);
                out.add(new NavigationRoute.Node(Math.floor(x) + 0.5, stand + 0.12, Math.floor(z) + 0.5, mapped));
            }
        }
        // If resampling kept fewer than two nodes, the input list is returned unchanged.
        return out.size() < 2 ? nodes : out;
    }

    /**
     * Snaps the first node to its block centre and scanned height; unusable columns get an
     * unchanged copy of the node.
     */
    private static NavigationRoute.Node lift(Scanner scanner, NavigationRoute.Node node) {
        int packed = scanner.scan((int) Math.floor(node.x()), (int) Math.floor(node.z()));
        byte kind = (byte)(packed & 0xFF);
        if (kind == Scanner.LAVA || kind == Scanner.BLOCKED || kind == Scanner.UNKNOWN) {
            return new NavigationRoute.Node(node.x(), node.y(), node.z(), node.kind());
        }
        return new NavigationRoute.Node(Math.floor(node.x()) + 0.5, (short)(packed >> 8) + 0.12, Math.floor(node.z()) + 0.5, kindToEnum(kind));
    }

    /**
     * Gives each node the scanned height and kind of its column, leaving lava, blocked and
     * unscanned columns as they are.
     */
    private static List<NavigationRoute.Node> restickY(Scanner scanner, List<NavigationRoute.Node> nodes) {
        List<NavigationRoute.Node> out = new ArrayList<>(nodes.size());
        for (NavigationRoute.Node node : nodes) {
            int packed = scanner.scan((int) Math.floor(node.x()), (int) Math.floor(node.z()));
            byte kind = (byte)(packed & 0xFF);
            if (kind == Scanner.LAVA || kind == Scanner.BLOCKED || kind == Scanner.UNKNOWN) {
                out.add(node);
                continue;
            }
            out.add(new NavigationRoute.Node(node.x(), (short)(packed >> 8) + 0.12, node.z(), kindToEnum(kind)));
        }
        return out;
    }

    /**
     * Removes intermediate nodes while the direct line between the kept nodes
     * stays walkable.
     */
    private static List<NavigationRoute.Node> stringPull(Scanner scanner, List<NavigationRoute.Node> nodes, boolean boat) {
        if (nodes.size() < 3) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>();
        out.add(nodes.get(0));
        for (int i = 0; i < nodes.size() - 1;) {
            int best = i + 1;
            // Tries up to 48 nodes ahead, farthest first, and keeps the first one reachable by a
            // straight walkable line; if none is, the next node is kept.
            int limit = Math.min(nodes.size() - 1, i + 48);
            for (int j = limit; j > i + 1; j--) {
                NavigationRoute.Node a = nodes.get(i);
                NavigationRoute.Node b = nodes.get(j);
                // Pairs more than 3 blocks apart in height are never joined, even over a walkable
                // line.
                if (Math.abs(a.y() - b.y()) > 3.0) continue;
                if (walkableBetween(scanner, (int) Math.floor(a.x()), (int) Math.floor(a.z()),
                        (int) Math.floor(b.x()), (int) Math.floor(b.z()), boat)) {
                    best = j;
                    break;
                }
            }
            out.add(nodes.get(best));
            i = best;
        }
        return out.size() < 2 ? nodes : out;
    }

    /**
     * Rounds water corners by inserting cut points while preserving shoreline
     * nodes exactly.
     */
    private static List<NavigationRoute.Node> roundWater(List<NavigationRoute.Node> nodes) {
        if (nodes.size() < 3) return nodes;
        List<NavigationRoute.Node> out = new ArrayList<>(nodes.size() * 2);
        out.add(nodes.get(0));
        for (int i = 1; i < nodes.size() - 1; i++) {
            NavigationRoute.Node prev = nodes.get(i - 1);
            NavigationRoute.Node cur = nodes.get(i);
            NavigationRoute.Node next = nodes.get(i + 1);
            // Only nodes whose neighbours are also not LAND are rounded, so shoreline nodes stay
            // where they are.
            boolean water = cur.kind() != NavigationRoute.Kind.LAND && prev.kind() != NavigationRoute.Kind.LAND && next.kind() != NavigationRoute.Kind.LAND;
            if (!water) {
                out.add(cur);
                continue;
            }
            // The corner is replaced by points at 82% of the way in and 18% of the way out, which
            // cuts the corner; on a straight run both points stay on the same line.
            out.add(lerp(prev, cur, 0.82));
            out.add(lerp(cur, next, 0.18));
        }
        out.add(nodes.get(nodes.size() - 1));
        return out;
    }

    /**
     * Interpolates all three coordinates and takes the kind of the nearer end.
     */
    private static NavigationRoute.Node lerp(NavigationRoute.Node a, NavigationRoute.Node b, double t) {
        return new NavigationRoute.Node(a.x() + (b.x() - a.x()) * t, a.y() + (b.y() - a.y()) * t, a.z() + (b.z() - a.z()) * t,
                t < 0.5 ? a.kind() : b.kind());
    }

    /**
     * LAVA and BLOCKED have no node kind of their own and map to LAND through the default branch.
     */
    private static NavigationRoute.Kind kindToEnum(byte kind) {
        return switch (kind) {
            case Scanner.WATER -> NavigationRoute.Kind.WATER;
            case Scanner.ICE -> NavigationRoute.Kind.ICE;
            case Scanner.BLUE_ICE -> NavigationRoute.Kind.BLUE_ICE;
            case Scanner.UNKNOWN -> NavigationRoute.Kind.UNKNOWN;
            default -> NavigationRoute.Kind.LAND;
        };
    }

    /**
     * AIR nodes are costed as LAND.
     */
    private static byte kindCode(NavigationRoute.Kind kind) {
        return switch (kind) {
            case WATER -> Scanner.WATER;
            case ICE -> Scanner.ICE;
            case BLUE_ICE -> Scanner.BLUE_ICE;
            case UNKNOWN -> Scanner.UNKNOWN;
            case LAND, AIR -> Scanner.LAND;
        };
    }

    private static boolean hasWater(List<NavigationRoute.Node> nodes) {
        for (NavigationRoute.Node node : nodes) {
            if (node.kind() == NavigationRoute.Kind.WATER || node.kind() == NavigationRoute.Kind.ICE
                    || node.kind() == NavigationRoute.Kind.BLUE_ICE) return true;
        }
        return false;
    }

    /**
     * Horizontal distance only; the target's y does not count.
     */
    private static double distTo(class_746 player, Waypoint target) {
        return Math.hypot(player.method_23317() - target.x, player.method_23321() - target.z);
    }

    /**
     * Blocks and seconds left along a route, as produced by remainingOf.
     */
    @Environment(EnvType.CLIENT)
    private record Remaining(double blocks, double seconds) {}

    /** Classifies world columns into packed (stand height, kind) cells, caching the last chunk. */
    @Environment(EnvType.CLIENT)
    private static final class Scanner {
        /**
         * Kind codes stored in the low byte of every packed scan result.
         */
        static final byte LAND = 0;
        static final byte WATER = 1;
        static final byte LAVA = 2;
        static final byte BLOCKED = 3;
        static final byte UNKNOWN = 4;
        static final byte ICE = 5;
        static final byte BLUE_ICE = 6;

        private final class_638 level;
        private final class_2338.class_2339 pos;
        private final boolean interior;
        /**
         * The player's block y: the only layer scanned in interior mode, and the height reported
         * for unloaded columns.
         */
        private final int walkY;
        private final boolean boat;
        /**
         * Caches the last chunk looked up; the Integer.MIN_VALUE starting coordinates can never
         * equal x >> 4, so the first scan always looks one up.
         */
        private class_2818 chunk;
        private int chunkX = Integer.MIN_VALUE;
        private int chunkZ = Integer.MIN_VALUE;

        Scanner(class_638 level, class_2338.class_2339 pos, boolean interior, int walkY, boolean boat) {
            this.level = level;
            this.pos = pos;
            this.interior = interior;
            this.walkY = walkY;
            this.boat = boat;
        }

        int scan(int x, int z) {
            int cx = x >> 4;
            int cz = z >> 4;
            // Consecutive scans inside the same 16 by 16 chunk reuse the cached lookup.
            if (cx != chunkX || cz != chunkZ) {
                chunk = level.method_2935().method_21730(cx, cz);
                chunkX = cx;
                chunkZ = cz;
            }
            if (chunk == null) {
                // Columns in a chunk that is not returned are reported as UNKNOWN at walkY.
                return pack(walkY, UNKNOWN);
            }
            int lx = x & 15;
            int lz = z & 15;
            if (interior) {
                return scanInterior(x, z);
            }

            // Reads the field_13202 and field_13203 heights for the column, each raised to at
            // least method_31607.
            int surface = chunk.method_12005(class_2902.class_2903.field_13202, lx, lz);
            int floor = chunk.method_12005(class_2902.class_2903.field_13203, lx, lz);
            if (surface < level.method_31607()) surface = level.method_31607();
            if (floor < level.method_31607()) floor = level.method_31607();
            class_2680 top = chunk.method_8320(pos.method_10103(x, surface, z));
            class_2680 ground = chunk.method_8320(pos.method_10103(x, floor, z));
            // Lava in either of the two sampled blocks marks the whole column as LAVA.
            if (top.method_26227().method_15767(class_3486.field_15518) || ground.method_26227().method_15767(class_3486.field_15518)) {
                return pack(surface + 1, LAVA);
            }
            byte ice = iceKind(ground, top);
            boolean water = top.method_26227().method_15767(class_3486.field_15517)
                    || ground.method_26227().method_15767(class_3486.field_15517);
            // With a boat, dry ice is its own kind at floor + 1; without a boat, ice is scanned
            // like any other ground.
            if (boat && ice != LAND && !water) {
                return pack(floor + 1, ice);
            }
            if (water) {
                // Water cells take the height above the top surface.
                return pack(surface + 1, WATER);
            }
            // Dry ground stands one above the field_13203 height and needs both the feet and head
            // blocks to fail method_26225.
            int stand = floor + 1;
            class_2680 feet = chunk.method_8320(pos.method_10103(x, stand, z));
            class_2680 head = chunk.method_8320(pos.method_10103(x, stand + 1, z));
            if (feet.method_26225() || head.method_26225()) return pack(stand, BLOCKED);
            return pack(stand, LAND);
        }

        /**
         * Looks only at walkY: BLOCKED when method_31601 holds for the feet or head layer, LAVA
         * when any of the three blocks holds lava, and walkable only with open feet and head space
         * over solid ground or water.
         */
        private int scanInterior(int x, int z) {
            int y = walkY;
            if (level.method_31601(y) || level.method_31601(y + 1)) {
                return pack(y, BLOCKED);
            }
            class_2680 feet = chunk.method_8320(pos.method_10103(x, y, z));
            class_2680 head = chunk.method_8320(pos.method_10103(x, y + 1, z));
            class_2680 below = chunk.method_8320(pos.method_10103(x, y - 1, z));
            if (feet.method_26227().method_15767(class_3486.field_15518)
                    || below.method_26227().method_15767(class_3486.field_15518)
                    || head.method_26227().method_15767(class_3486.field_15518)) {
                return pack(y, LAVA);
            }
            boolean water = feet.method_26227().method_15767(class_3486.field_15517)
                    || below.method_26227().method_15767(class_3486.field_15517);
            boolean space = !feet.method_26225() && !head.method_26225();
            boolean floor = below.method_26225() || water;
            if (!(space && floor)) {
                return pack(y, BLOCKED);
            }
            return pack(y, water ? WATER : LAND);
        }

        /**
         * Blue ice takes priority, so a column with blue ice in either block is BLUE_ICE even if
         * the other block is ordinary ice.
         */
        private static byte iceKind(class_2680 ground, class_2680 top) {
            if (isBlueIce(ground) || isBlueIce(top)) return BLUE_ICE;
            if (isIceBlock(ground) || isIceBlock(top)) return ICE;
            return LAND;
        }

        private static boolean isBlueIce(class_2680 state) {
            return state.method_27852(class_2246.field_10384);
        }

        private static boolean isIceBlock(class_2680 state) {
            return state.method_27852(class_2246.field_10295) || state.method_27852(class_2246.field_10225) || state.method_27852(class_2246.field_10110);
        }

        /**
         * Height goes in the upper bits and the kind in the low byte; height 70 with WATER packs
         * to 70 * 256 + 1 = 17921.
         */
        private static int pack(int y, int kind) {
            return (y << 8) | (kind & 0xFF);
        }
    }
}
