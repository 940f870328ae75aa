/*
 * Walks the mod browser from the overlay editor: the section headings and tiles it draws, how the
 * search box filters them, and the two click zones of a tile. Headings are compared by their
 * translated text, so the test holds in whichever language is active. It ends by closing back to
 * the editor and reading the saved config to see that the tile's toggle was written to disk.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInInput;
import standin.StandInInput.Keysym;

class ModBrowserScreenTest {
    @Test
    void searchFiltersTilesAndATileTogglesOrOpensItsModule() {
        TestClient.joinWorld();
        Ui.tap(Keysym.SHIFT_R);
        // The first nav button under the editor's logo opens the browser.
        Ui.click(290, 197);
        assertInstanceOf(ModBrowserScreen.class, Ui.screen());
        String overlaySection = class_2561.method_43471("dorneno.browser.section.overlay").getString();
        assertTrue(Ui.text().contains(overlaySection));
        assertTrue(Ui.text().contains(class_2561.method_43471("dorneno.browser.section.normal").getString()));
        assertTrue(Ui.text().contains("Minimap"));

        Ui.click(200, 46);
        StandInInput.type("Direction");
        Ui.settle();
        List<String> text = Ui.text();
        // Both matching tiles are found by prefix, while Minimap, Compass and the section headings
        // drop out during the search.
        assertTrue(text.stream().anyMatch(s -> s.startsWith("Get dir")), text.toString());
        assertTrue(text.stream().anyMatch(s -> s.startsWith("Direction")), text.toString());
        assertFalse(text.contains("Minimap") || text.contains("Compass") || text.contains(overlaySection), text.toString());

        // One backspace per typed character empties the field before the next search.
        for (int i = 0; i < "Direction".length(); i++) {
            StandInInput.tap(Keysym.BACKSPACE);
        }
        // Lower-case input still finds the Minimap tile.
        StandInInput.type("minimap");
        Ui.settle();
        // The only tile, top left of the grid: its bottom strip toggles, the rest opens the detail screen.
        Ui.click(64, 103);
        // The toggle reaches the in-memory config at once; the saved file is checked only after
        // both screens have closed.
        assertTrue(ConfigManager.get().moduleConfig("minimap").enabled);
        Ui.click(64, 75);
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());
        assertEquals("Minimap", Ui.screen().method_25440().getString());
        Ui.tap(Keysym.ESCAPE);
        assertInstanceOf(ModBrowserScreen.class, Ui.screen());
        Ui.tap(Keysym.ESCAPE);
        assertInstanceOf(OverlayEditorScreen.class, Ui.screen());
        assertTrue(Ui.savedModule("minimap").get("enabled").getAsBoolean());
    }
}
