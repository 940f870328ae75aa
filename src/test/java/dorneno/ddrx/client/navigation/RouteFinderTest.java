/*
 * Tests route planning around a wall, across a lake with and without a boat, while gliding, and
 * toward a target beyond one search's reach. Each test joins a fresh save through NavTest, shapes
 * the terrain with NavTest.fill, starts navigation, runs client ticks and reads the plan back from
 * RouteFinder.current(). It then checks the route's nodes and cue, and the travel distance and
 * arrow angle that NavigationState derives from that route. The smartRoute flag turned off in the
 * wall test is set back before that test ends.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2246;
import net.minecraft.class_310;
import net.minecraft.class_3489;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInClient;

class RouteFinderTest {
    /**
     * Builds a navigation target at the given coordinates; every other Waypoint field keeps its
     * default.
     */
    private static Waypoint at(double x, double y, double z) {
        Waypoint w = new Waypoint();
        w.x = x;
        w.y = y;
        w.z = z;
        return w;
    }

    /** Starts navigation and ticks until a search finished within its 12 ms budget (a cold JVM can run out of it). */
    private static NavigationRoute route(Waypoint target) {
        // Up to 20 attempts, each restarting the search and running one tick; the loop stops at
        // the first route that is not incomplete. After 20 misses the last incomplete route is
        // returned, and the caller's assertFalse reports it.
        for (int i = 0; i < 20; i++) {
            NavigationState.start(target);
            StandInClient.run(class_310.method_1551(), 1);
            if (!RouteFinder.current().incomplete()) {
                break;
            }
        }
        return RouteFinder.current();
    }

    /**
     * True as soon as any node is a water node, which shows the boat route really plans over the
     * lake.
     */
    private static boolean crossesWater(NavigationRoute route) {
        return route.nodes().stream().anyMatch(n -> n.kind() == NavigationRoute.Kind.WATER);
    }

    @Test
    void theRouteGoesAroundAWallAndTheStraightLineIsTheFallback() {
        class_310 mc = NavTest.joinSave("Wall");
        // A stone wall at x = 10, three blocks high from y 64 to 66 and spanning z -20 to 20,
        // stands between the player and the target at x = 20.
        NavTest.fill(mc.field_1687, 10, 64, -20, 10, 66, 20, class_2246.STONE.method_9564());
        Waypoint target = at(20, 64, 0.5);
        NavigationRoute route = route(target);
        assertFalse(route.incomplete());
        // No node may fall in the wall's column, and some node must pass its end at |z| > 20.5, so
        // the route goes round the wall rather than through it.
        assertTrue(route.nodes().stream().noneMatch(n -> Math.floor(n.x()) == 10 && Math.abs(n.z()) <= 21));
        assertTrue(route.nodes().stream().anyMatch(n -> Math.abs(n.z()) > 20.5));
        // The detour is longer than 40 blocks, against the 19.5-block straight line checked below.
        assertTrue(NavigationState.travelDistance(target) > 40);
        // The arrow points along the detour, not through the wall.
        assertTrue(Math.abs(NavigationState.relative(target) + 90) > 15);

        // With smartRoute off, the next tick leaves a single node, the distance is the straight
        // 19.5 blocks along x, and the arrow points at -90 degrees; the flag is then restored.
        ConfigManager.get().moduleConfig("get_direction").setExtra("smartRoute", false);
        StandInClient.run(mc, 1);
        assertEquals(1, RouteFinder.current().nodes().size());
        assertEquals(19.5, NavigationState.travelDistance(target), 1e-9);
        assertEquals(-90, NavigationState.relative(target), 1e-3);
        ConfigManager.get().moduleConfig("get_direction").setExtra("smartRoute", true);
    }

    @Test
    void overWaterTheBoatCuesToBoardAndToLeaveIt() {
        class_310 mc = NavTest.joinSave("Lake");
        // A water layer two blocks deep, at y 62 to 63, covers x 4 to 40 and z -30 to 30, across
        // the straight line to the target at x = 50.
        NavTest.fill(mc.field_1687, 4, 62, -30, 40, 63, 30, class_2246.WATER.method_9564());
        Waypoint target = at(50, 64, 0.5);
        NavigationRoute swim = route(target);
        // With no boat in the inventory the route swims and gives no cue.
        assertFalse(swim.usesBoat());
        assertEquals(NavigationRoute.Cue.NONE, swim.cue());

        // A boat item placed in inventory slot 3 lets the planner use a boat, so the new route
        // crosses water and asks the player to board.
        mc.field_1724.method_31548().setStack(3, new class_1799(new class_1792("oak_boat", 0, null, Set.of(class_3489.field_15536))));
        NavigationRoute boat = route(target);
        assertTrue(boat.usesBoat() && crossesWater(boat));
        assertEquals(NavigationRoute.Cue.BOARD_BOAT, boat.cue());

        // With the player seated in a boat entity at x 20.5, mid-lake, the cue clears; at x 35.5,
        // near the far shore at x 40, it turns to leaving the boat.
        mc.field_1724.vehicle = new class_1297(new class_1299("oak_boat"), mc.field_1687);
        mc.field_1724.teleport(20.5, 63, 0.5);
        StandInClient.run(mc, 1);
        assertEquals(NavigationRoute.Cue.NONE, NavigationState.cue());
        mc.field_1724.teleport(35.5, 63, 0.5);
        StandInClient.run(mc, 1);
        assertEquals(NavigationRoute.Cue.LEAVE_BOAT, NavigationState.cue());
    }

    @Test
    void glidingGetsTheElytraRouteUntilTheLanding() {
        class_310 mc = NavTest.joinSave("Sky");
        // Gliding at height 100 with a target 600 blocks away gives the elytra route.
        mc.field_1724.teleport(0.5, 100, 0.5);
        mc.field_1724.gliding = true;
        Waypoint target = at(600, 64, 0.5);
        NavigationState.start(target);
        StandInClient.run(mc, 1);
        NavigationRoute air = RouteFinder.current();
        assertEquals(NavigationRoute.Cue.ELYTRA, air.cue());
        // Every node is an air node, and a positive firework count is reported.
        assertTrue(air.nodes().stream().allMatch(n -> n.kind() == NavigationRoute.Kind.AIR));
        assertTrue(NavigationState.fireworks() > 0);

        // Back on the ground and no longer gliding, the next tick replans with no air nodes left.
        mc.field_1724.gliding = false;
        mc.field_1724.teleport(0.5, 64, 0.5);
        StandInClient.run(mc, 1);
        assertTrue(RouteFinder.current().nodes().stream().noneMatch(n -> n.kind() == NavigationRoute.Kind.AIR));
    }

    @Test
    void anIncompleteRouteKeepsItsStraightRestAndReplansWhenThePlayerStrays() {
        class_310 mc = NavTest.joinSave("Far");
        // Enabling direction_info puts the distance line into the frame text checked below.
        ConfigManager.get().moduleConfig("direction_info").enabled = true;
        Waypoint target = at(1000.5, 64, 0.5);
        NavigationState.start(target);
        // A target 1000 blocks away is beyond one search, so after five ticks the route is still
        // incomplete. The travel distance stays near 1000 because the unsearched rest is counted
        // as a straight line.
        StandInClient.run(mc, 5);
        assertTrue(RouteFinder.current().incomplete());
        assertEquals(1000, NavigationState.travelDistance(target), 3.0);
        // The line must read 998 to 1003 blocks and 2 or 3 minutes with two-digit seconds; the
        // captured frame text is the failure message.
        assertTrue(TestClient.frameText().stream().anyMatch(s -> s.matches("(99[89]|100[0-3]) blocks  /  [23]m \\d\\ds")),
                String.valueOf(TestClient.frameText()));

        // Moving the player off the route makes the next tick replan from the new spot, so the
        // first node is the player's x and z and the distance falls to about 990.
        mc.field_1724.teleport(10.5, 64, -12.5);
        StandInClient.run(mc, 1);
        NavigationRoute.Node first = RouteFinder.current().nodes().get(0);
        assertEquals(10.5, first.x());
        assertEquals(-12.5, first.z());
        assertEquals(990, NavigationState.travelDistance(target), 3.0);
    }
}
