/*
 * Drives the overlay editor with mouse drags on the coordinates panel, whose position and scale
 * the setup fixes before Right Shift opens the editor. Position is kept as a fraction of the 640
 * by 360 window, which is why the expected values are divided by those sizes. Closing the editor
 * with Escape writes the panel's new values to the saved config.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInInput;
import standin.StandInInput.Keysym;

class OverlayEditorScreenTest {
    /**
     * The live config of the coordinates module; the drags change it directly, so the tests
     * compare its fields.
     */
    private ModuleConfig coords;

    /** In a world, the coordinates panel at (64, 72), 182 x 28 px; Right Shift opens the editor. */
    @BeforeEach
    void openEditor() {
        TestClient.joinWorld();
        coords = ConfigManager.get().moduleConfig("coordinates");
        coords.enabled = true;
        // 0.1 and 0.2 of a 640 by 360 window put the panel's top left at (64, 72).
        coords.x = 0.1F;
        coords.y = 0.2F;
        coords.scale = 1.0F;
        Ui.tap(Keysym.SHIFT_R);
        assertInstanceOf(OverlayEditorScreen.class, Ui.screen());
    }

    @Test
    void dragsMoveAndScaleAPanelAndEscapeSaves() {
        // Moves the panel by (100, 50), from (64, 72) to (164, 122), which is stored as 164 / 640
        // and 122 / 360.
        StandInInput.drag(90, 80, 190, 130);
        Ui.settle();
        assertEquals(164 / 640F, coords.x);
        assertEquals(122 / 360F, coords.y);

        // The bottom-right handle scales around the top-left corner, at most 2x, at least 0.5x.
        StandInInput.drag(346, 150, 600, 250);
        Ui.settle();
        // The handle drag started at (346, 150), the moved panel's bottom right (164 + 182, 122 +
        // 28); dragging it far outward clamps the scale to 2.0.
        assertEquals(2.0F, coords.scale);
        // At 2x the panel spans 364 x 56 px, so its corner is at (528, 178) and (520, 170) is on
        // the handle; dragging back past the top left clamps to 0.5.
        StandInInput.drag(520, 170, 170, 125);
        Ui.settle();
        assertEquals(0.5F, coords.scale);

        Ui.tap(Keysym.ESCAPE);
        assertNull(Ui.screen());
        JsonObject saved = Ui.savedModule("coordinates");
        assertEquals(164 / 640F, saved.get("x").getAsFloat());
        assertEquals(122 / 360F, saved.get("y").getAsFloat());
        assertEquals(0.5F, saved.get("scale").getAsFloat());
    }

    @Test
    void doubleClickOpensTheModuleDetailAndTheNavButtonsOpenTheirScreens() {
        // A raw click followed by a settled click on the same spot makes a double click.
        StandInInput.click(90, 80);
        Ui.click(90, 80);
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());
        assertEquals(OverlayModuleRegistry.byId("coordinates").displayName().getString(), Ui.screen().method_25440().getString());
        Ui.tap(Keysym.ESCAPE);

        // The nav row under the logo: mod browser, waypoints, settings.
        Class<?>[] opened = {ModBrowserScreen.class, WaypointManagerScreen.class, DorneNoSettingsScreen.class};
        for (int i = 0; i < opened.length; i++) {
            assertInstanceOf(OverlayEditorScreen.class, Ui.screen());
            // The nav buttons sit 30 px apart, starting at x 290.
            Ui.click(290 + 30 * i, 197);
            assertInstanceOf(opened[i], Ui.screen());
            Ui.tap(Keysym.ESCAPE);
        }
    }
}
