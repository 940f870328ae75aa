/*
 * Tests the waypoint editor that the B key opens in a world: its fields start from the player's
 * position, a save stores what was typed, and invalid input is refused with a message. Fields are
 * reached through NavTest by widget type in their drawn order: name, dimension, x, y, z and the
 * two colours.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_342;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.navigation.NavTest;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.ValueStepper;
import standin.StandInClient;
import standin.StandInInput;

class WaypointEditorScreenTest {
    @Test
    void keyBOpensTheEditorAtThePlayerAndSaveStoresWhatWasTyped() {
        class_310 mc = TestClient.joinWorld();
        // The prefilled fields floor each coordinate, so 12.7 becomes 12.0 and -3.2 becomes -4.0.
        mc.field_1724.teleport(12.7, 64.0, -3.2);
        StandInInput.tap('b');
        StandInClient.run(mc, 2);
        assertInstanceOf(WaypointEditorScreen.class, mc.field_1755);
        List<GlassTextField> fields = NavTest.widgets(GlassTextField.class);
        assertEquals(List.of("Waypoint", "minecraft:overworld", "12.0", "64.0", "-4.0", "#7EB8FF", "#C4A1FF"),
                fields.stream().map(class_342::method_1882).toList());

        // The last colour is typed without # and is still accepted; it is stored with full alpha
        // as ff00ff00.
        String[] typed = {"Home", "minecraft:the_nether", "100", "70", "-250.5", "#FF0000", "00ff00"};
        for (int i = 0; i < typed.length; i++) {
            NavTest.retype(fields.get(i), typed[i]);
        }
        // The first value stepper switches the colour mode, which the stored waypoint shows as
        // GRADIENT.
        NavTest.click(NavTest.widgets(ValueStepper.class).get(0));
        NavTest.click(NavTest.button("Save"));
        NavTest.runFor(400);
        assertNull(mc.field_1755);
        Waypoint w = WaypointStore.all().get(0);
        // Colours are stored as ARGB ints with alpha ff, so #FF0000 prints as ffff0000.
        assertEquals("Home|minecraft:the_nether|100.0|70.0|-250.5|ffff0000|ff00ff00|GRADIENT",
                String.join("|", w.name, w.dimension, "" + w.x, "" + w.y, "" + w.z,
                        Integer.toHexString(w.color), Integer.toHexString(w.endColor), w.colorMode));
    }

    @Test
    void badInputIsRefusedWithTheMessageAndNothingIsStored() {
        class_310 mc = TestClient.joinWorld();
        int stored = WaypointStore.all().size();
        StandInInput.tap('b');
        StandInClient.run(mc, 2);
        List<GlassTextField> fields = NavTest.widgets(GlassTextField.class);
        // A colour that is not #RRGGBB, a dimension without a namespace, a coordinate past the bounds, no name.
        int[] field = {5, 1, 2, 0};
        String[] bad = {"#12345", "overworld", "30000001", " "};
        String[] good = {"#7EB8FF", "minecraft:overworld", "0", "Camp"};
        for (int i = 0; i < bad.length; i++) {
            NavTest.retype(fields.get(field[i]), bad[i]);
            NavTest.click(NavTest.button("Save"));
            // The same message is shown for every kind of fault.
            assertTrue(TestClient.frameText().contains("Enter a name, valid dimension, coordinates and two #RRGGBB colors."), bad[i]);
            NavTest.retype(fields.get(field[i]), good[i]);
        }
        assertInstanceOf(WaypointEditorScreen.class, mc.field_1755);
        // The store size taken before the loop must not change, because none of the refused saves
        // may add a waypoint.
        assertEquals(stored, WaypointStore.all().size());
    }
}
