/*
 * Tests what the waypoint world renderer submits each frame: a beam for each enabled waypoint
 * within range, the route trail while navigating, and name-and-distance labels near the crosshair.
 * Results are read through NavTest.vertexColors and TestClient.frameText after each run of ticks.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInClient;

class WaypointWorldRendererTest {
    @Test
    void beamsAndTheRouteTrailAreSubmittedToTheWorldFrame() {
        class_310 mc = NavTest.joinSave("Beams");
        StandInClient.run(mc, 45);
        Waypoint hidden = NavTest.point("Hidden", -20, 5);
        // A disabled waypoint gets no beam, so only the beacon's beam is counted.
        hidden.enabled = false;
        WaypointStore.put(hidden);
        WaypointStore.put(NavTest.point("Beacon", 20, 0));
        // 10 sections × 2 prisms × 4 sides × 2 quads × 4 vertices gives the 640 vertices asserted
        // next.
        StandInClient.run(mc, 1);
        // One beam: 10 sections of two 4-sided prisms, two quads a side.
        assertEquals(640, NavTest.vertexColors().size());

        // The trail's vertex colour as ARGB; it appears only while a route is being followed.
        int trail = 0xDC7EB8FF;
        assertFalse(NavTest.vertexColors().contains(trail));
        // Index 1 is the beacon, listed after the disabled waypoint that was put first.
        NavigationState.start(WaypointStore.all().get(1));
        StandInClient.run(mc, 2);
        int withTrail = NavTest.vertexColors().size();
        assertTrue(withTrail > 640 && NavTest.vertexColors().contains(trail));

        // Beams farther than the set distance are left out; the trail stays.
        ConfigManager.get().moduleConfig("waypoints").setExtra("beamMaxDistance", 10);
        // With a 10-block limit the beacon, 20 blocks away, loses its 640 beam vertices while the
        // trail remains.
        StandInClient.run(mc, 1);
        assertEquals(withTrail - 640, NavTest.vertexColors().size());
        // With beams off and navigation stopped, nothing at all is submitted.
        ConfigManager.get().moduleConfig("waypoints").setExtra("beams", false);
        NavigationState.stop();
        StandInClient.run(mc, 1);
        assertTrue(NavTest.vertexColors().isEmpty());
    }

    @Test
    void labelsShowNameAndDistanceForWaypointsNearTheCrosshair() {
        class_310 mc = NavTest.joinSave("Labels");
        WaypointStore.put(NavTest.point("Beacon", 20, 0));
        WaypointStore.put(NavTest.point("Behind", -20, 0));
        // Yaw -90 faces +x, toward the beacon at x 20. The waypoint at x -20 is behind the player
        // and gets no label.
        mc.field_1724.yaw = -90.0F;
        StandInClient.run(mc, 2);
        assertTrue(TestClient.frameText().contains("Beacon · 20m"), String.valueOf(TestClient.frameText()));
        assertFalse(TestClient.frameText().stream().anyMatch(s -> s.startsWith("Behind")));
        // At yaw 0 neither waypoint is near the crosshair, so no label with the dot separator is
        // drawn.
        mc.field_1724.yaw = 0.0F;
        StandInClient.run(mc, 2);
        assertFalse(TestClient.frameText().stream().anyMatch(s -> s.contains("·")));
    }
}
