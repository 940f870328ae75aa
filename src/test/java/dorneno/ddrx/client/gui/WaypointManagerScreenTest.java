/*
 * Drives the waypoint manager through simulated input. Two waypoints are stored and the screen is
 * reached through a menu button. Rows are then selected, hidden, renamed in the editor, reopened
 * by double click and deleted. Each step checks both the drawn frame text and WaypointStore, so
 * the store's order (Farm at index 0, Mine at index 1) is what ties the clicked rows to the
 * assertions.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_342;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.navigation.NavTest;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.IconButton;
import standin.StandInClient;
import standin.StandInInput;

class WaypointManagerScreenTest {
    @Test
    void listsTheWorldsWaypointsAndEditsShowsHidesAndDeletesThem() {
        class_310 mc = TestClient.joinWorld();
        WaypointStore.put(NavTest.point("Farm", 10, 20));
        WaypointStore.put(NavTest.point("Mine", -30, 5));
        // Tapping right Shift and running two ticks brings up the IconButton labelled Waypoints
        // that the next step clicks.
        StandInInput.tap(StandInInput.Keysym.SHIFT_R);
        StandInClient.run(mc, 2);
        NavTest.click(NavTest.widgets(IconButton.class).stream()
                .filter(b -> b.method_25369().getString().equals("Waypoints")).findFirst().orElseThrow());
        NavTest.runFor(300);
        assertInstanceOf(WaypointManagerScreen.class, mc.field_1755);
        // The detail line shows y 64 although NavTest.point is given only x and z for Farm.
        assertTrue(TestClient.frameText().containsAll(List.of("Farm", "minecraft:overworld  10 / 64 / 20", "Mine")),
                String.valueOf(TestClient.frameText()));

        // Select the second row, hide it, then edit its name.
        StandInInput.click(250, 62 + 34 + 15);
        NavTest.click(NavTest.button("Show / hide"));
        assertFalse(WaypointStore.all().get(1).enabled);
        assertTrue(TestClient.frameText().contains("[hidden] Mine"));
        NavTest.click(NavTest.button("Edit"));
        NavTest.runFor(300);
        List<GlassTextField> fields = NavTest.widgets(GlassTextField.class);
        // The third text field carries Mine's first coordinate, -30, formatted with one decimal
        // place.
        assertEquals("-30.0", fields.get(2).method_1882());
        NavTest.retype(fields.get(0), "Cave");
        NavTest.click(NavTest.button("Save"));
        NavTest.runFor(300);
        assertInstanceOf(WaypointManagerScreen.class, mc.field_1755);
        assertEquals("Cave", WaypointStore.all().get(1).name);

        // A double click on the first row opens it in the editor.
        StandInInput.click(250, 62 + 15);
        StandInInput.click(250, 62 + 15);
        NavTest.runFor(300);
        assertEquals("Farm", NavTest.widgets(class_342.class).get(0).method_1882());
        NavTest.click(NavTest.button("gui.cancel"));
        NavTest.runFor(300);

        // New opens an empty editor; Delete removes the selected row.
        NavTest.click(NavTest.button("New"));
        NavTest.runFor(300);
        assertEquals("Waypoint", NavTest.widgets(class_342.class).get(0).method_1882());
        NavTest.click(NavTest.button("gui.cancel"));
        NavTest.runFor(300);
        // Delete acts on the row the double click selected, Farm, so only the renamed Cave
        // remains.
        NavTest.click(NavTest.button("Delete"));
        assertEquals(List.of("Cave"), WaypointStore.all().stream().map(w -> w.name).toList());
    }
}
