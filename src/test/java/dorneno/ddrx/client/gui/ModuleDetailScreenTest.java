package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInInput.Keysym;

class ModuleDetailScreenTest {
    /**
     * get_direction is linked to direction_info: every change reaches both, both are previewed. Rows start at
     * y 46, 20 px apart; the controls span x 150..353, toggles and swatches sit at the right end.
     */
    @Test
    void changesReachTheLinkedModulesAndAreSavedOnClose() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("get_direction")));
        assertTrue(Ui.text().containsAll(java.util.List.of("Get direction", "Direction info", "Choose destination")),
                Ui.text().toString());

        // Row 0's toggle, 7 px below the row top at 46.
        Ui.click(338, 53);  // enabled
        // The highlight colour row is inserted as row 3, which pushes the rows below it down by 20
        // px.
        Ui.click(300, 73);  // design: Classic -> Classic with outline, which adds the highlight colour row
        Ui.click(300, 93);  // background mode: style default -> custom colour
        // y 153 is row 5. The coordinates here assume the rows already shifted by the design
        // change above.
        Ui.click(338, 153); // text shadow off, which drops the shadow depth row
        // With the shadow depth row gone, the scale slider moves up into row 6. Its right end is
        // the 2.0 maximum.
        Ui.click(351, 173); // scale slider, right end

        // The background swatch opens the picker below it: Gradient, then the saturation/value square's top right.
        Ui.click(346, 113);
        Ui.click(380, 140);
        Ui.click(417, 139);
        // The first Escape closes the picker and the second closes the screen, which saves.
        Ui.tap(Keysym.ESCAPE);
        Ui.tap(Keysym.ESCAPE);
        assertNull(Ui.screen());

        // Linked modules must both receive every change, so each one is checked field by field.
        for (String id : new String[] {"get_direction", "direction_info"}) {
            JsonObject saved = Ui.savedModule(id);
            assertTrue(saved.get("enabled").getAsBoolean(), id);
            assertEquals("CLASSIC_HIGHLIGHT", saved.get("surfaceDesign").getAsString(), id);
            assertEquals(false, saved.get("textShadow").getAsBoolean(), id);
            assertEquals(2.0F, saved.get("scale").getAsFloat(), id);
            assertEquals("GRADIENT", saved.get("backgroundMode").getAsString(), id);
            assertEquals(0xAA0000FF, saved.get("customBackgroundColor").getAsInt(), id);
        }
    }

    @Test
    void aColourSlotTakesThePickedColour() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("coordinates")));
        // The "X / Y / Z" slot, the 8th row (y 186); its picker opens above it: hue bar's left end, then the square's top right.
        Ui.click(346, 193);
        Ui.click(274, 170);
        Ui.click(417, 88);
        // Two Escapes again: picker, then screen.
        Ui.tap(Keysym.ESCAPE);
        Ui.tap(Keysym.ESCAPE);
        assertEquals(0xFFFF0000, Ui.savedModule("coordinates").getAsJsonObject("textColors").get("axes").getAsInt());
    }
}
