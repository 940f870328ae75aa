/*
 * Adds a shortcut through the shortcuts module's editor popup, then checks that the list shows it,
 * the saved config holds it and pressing its key drives the sprint binding. The popup's rows are
 * clicked in order (key, action, mode, confirm), and the confirm returns to the detail screen.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_304;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInInput;
import standin.StandInInput.Keysym;

class ShortcutEditorScreenTest {
    @Test
    void aShortcutBoundInTheEditorIsSavedAndFires() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("shortcuts")));
        Ui.click(593, 53); // enabled
        Ui.click(300, 73); // add
        assertInstanceOf(ShortcutEditorScreen.class, Ui.screen());

        // The popup's rows from y 137, 30 px apart: key, action, mode, confirm.
        Ui.click(320, 147);
        // The tap goes to the key row that the click above opened, which binds K.
        Ui.tap('k');
        Ui.click(380, 177); // action: Sneak -> Sprint
        Ui.click(320, 207); // mode: Toggle -> Hold
        Ui.click(320, 237);
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());
        assertTrue(Ui.text().contains("[K] Sprint") && Ui.text().contains("Hold"), Ui.text().toString());
        Ui.tap(Keysym.ESCAPE);
        assertNull(Ui.screen());
        // The entries are saved as one JSON string inside extra, so the check searches its text;
        // 75 is the code of K.
        String entries = Ui.savedModule("shortcuts").getAsJsonObject("extra").get("entries").getAsString();
        assertTrue(entries.contains("\"key\":75") && entries.contains("\"mode\":\"HOLD\"")
                && entries.contains("\"action\":\"SPRINT\""), entries);

        class_304 sprint = Ui.mc().field_1690.field_1867;
        StandInInput.press('k');
        Ui.settle();
        // In Hold mode the sprint binding is pressed only while K is held, so it reads false again
        // after the release.
        assertTrue(sprint.method_1434());
        StandInInput.release('k');
        Ui.settle();
        assertFalse(sprint.method_1434());
    }
}
