/*
 * Tests directions to a waypoint from start to finish. `openDirections` joins a save, switches on
 * get_direction and switches off direction_info, then presses N to open the waypoint editor.
 * Pressing Start closes the editor and sets a target in `NavigationState`, and it also switches
 * direction_info back on to show the guidance. The tests check the bearing relative to the
 * player's yaw and arrival nearby. They also check each way navigation ends: the overlay editor's
 * stop row, a dimension change and joining another save.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2874;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_5321;
import net.minecraft.class_638;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.ValueStepper;
import standin.StandInClient;
import standin.StandInInput;

class NavigationStateTest {
    private static class_310 openDirections(String save) {
        class_310 mc = NavTest.joinSave(save);
        ConfigManager.get().moduleConfig("get_direction").enabled = true;
        // Off at first, so the test can see Start turn it back on.
        ConfigManager.get().moduleConfig("direction_info").enabled = false;
        StandInInput.tap('n');
        StandInClient.run(mc, 2);
        assertInstanceOf(WaypointEditorScreen.class, mc.field_1755);
        return mc;
    }

    @Test
    void keyNChoosesAWaypointAndStartGuidesTheArrowAndInfoThereUntilArrival() {
        class_310 mc = NavTest.joinSave("Nav");
        Waypoint tower = new Waypoint();
        tower.name = "Tower";
        tower.x = 40;
        tower.y = 64;
        // The tower is at (40, 64, 0), with z left at its default.
        WaypointStore.put(tower);
        openDirections("Nav");
        // The second stepper chooses the stored waypoint, filling the name, x and z fields.
        NavTest.click(NavTest.widgets(ValueStepper.class).get(1));
        List<GlassTextField> fields = NavTest.widgets(GlassTextField.class);
        assertEquals("Tower 40.0 0.0", fields.get(0).method_1882() + " " + fields.get(2).method_1882() + " " + fields.get(4).method_1882());
        NavTest.click(NavTest.button("Start"));
        StandInClient.run(mc, 3);

        assertNull(mc.field_1755);
        assertEquals("Tower", NavigationState.target().name);
        // Start switched the info overlay back on.
        assertTrue(ConfigManager.get().moduleConfig("direction_info").enabled);
        // The route to the goal cell's centre, or the straight rest when the search ran out of time.
        assertTrue(TestClient.frameText().containsAll(List.of("Tower", "Stop directions"))
                && TestClient.frameText().stream().anyMatch(s -> s.matches("4[01] blocks  /  7s")), String.valueOf(TestClient.frameText()));
        // Facing south, the target in the east is on the left; facing east it is straight ahead.
        assertEquals(-90.0, NavigationState.relative(NavigationState.target()), 10.0);
        // A yaw of -90 faces east, straight at the target.
        mc.field_1724.yaw = -90.0F;
        assertEquals(0.0, NavigationState.relative(NavigationState.target()), 10.0);

        // About seven blocks short of the target, which already counts as arrival.
        mc.field_1724.teleport(33.0, 64.0, 0.5);
        StandInClient.run(mc, 1);
        assertNull(NavigationState.target());
        assertFalse(TestClient.frameText().contains("Stop directions"));
    }

    private static void startTyped(class_310 mc, String x, String z) {
        List<GlassTextField> fields = NavTest.widgets(GlassTextField.class);
        // Fields 2 and 4 are the x and z inputs.
        NavTest.retype(fields.get(2), x);
        NavTest.retype(fields.get(4), z);
        NavTest.click(NavTest.button("Start"));
        StandInClient.run(mc, 2);
        // A matching x shows that Start took the typed values.
        assertEquals(Double.parseDouble(x), NavigationState.target().x);
    }

    @Test
    void stopDirectionsADimensionChangeOrAWorldChangeEndNavigation() {
        class_310 mc = openDirections("Ends");
        startTyped(mc, "-60", "25");
        // The overlay editor's click on direction_info's "Stop directions" row.
        StandInInput.tap(StandInInput.Keysym.SHIFT_R);
        // Right shift opens the overlay editor, and 300 ms lets its opening animation finish
        // before the click.
        NavTest.runFor(300);
        StandInInput.click(320, 126 + 4 + 38);
        assertNull(NavigationState.target());
        // Closes the overlay editor, waiting again for its animation.
        StandInInput.tap(StandInInput.Keysym.ESCAPE);
        NavTest.runFor(300);

        openDirections("Ends");
        startTyped(mc, "-60", "25");
        // A nether client world holding the player replaces the current one, so the next tick sees
        // a dimension change.
        class_638 nether = new class_638(new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
                class_2960.method_60655("minecraft", "the_nether")), new class_2874(true), 0, 256, mc.field_1687.method_23753(null));
        nether.addPlayer(mc.field_1724);
        mc.field_1687 = nether;
        StandInClient.run(mc, 1);
        assertNull(NavigationState.target());

        openDirections("Ends");
        startTyped(mc, "-60", "25");
        // Joining a different save also ends navigation.
        NavTest.joinSave("Elsewhere");
        assertNull(NavigationState.target());
    }
}
