/*
 * Checks that capturing a key or mouse button in a module's detail screen stores it as that
 * module's binding, saves it on close and makes it fire in game. captureInDetailScreen runs the
 * shared path: it joins a world, opens the detail screen, enables the module, opens the key
 * capture screen and feeds the input. It then closes back to no screen, so the config is written,
 * and reads the binding back from disk. The cancel test covers the one click the capture screen
 * must not take as a binding.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import net.minecraft.class_5498;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.ZoomFovController;
import standin.StandInInput;
import standin.StandInInput.Keysym;

/** The detail screens of simple_f5 and zoom: the enabled toggle at (578, 46), toggled on,, the key button at (150, 66). */
class KeyCaptureScreenTest {
    private static JsonObject captureInDetailScreen(String moduleId, Runnable input) {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId(moduleId)));
        Ui.click(593, 53);
        Ui.click(300, 73);
        // The input runs only after this check, so it goes to the capture screen.
        assertInstanceOf(KeyCaptureScreen.class, Ui.screen());
        input.run();
        Ui.settle();
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());
        // Escape closes the detail screen to no screen; the returned extra object comes from the
        // saved file, not from memory.
        Ui.tap(Keysym.ESCAPE);
        assertNull(Ui.screen());
        return Ui.savedModule(moduleId).getAsJsonObject("extra");
    }

    @Test
    void aCapturedKeyBecomesSimpleF5sKey() {
        JsonObject extra = captureInDetailScreen("simple_f5", () -> StandInInput.tap('v'));
        // 86 is the key code of V, so letter keys are stored under their upper-case character
        // code.
        assertEquals(86, extra.get("bindKey").getAsInt());
        assertFalse(extra.get("bindMouse").getAsBoolean());

        StandInInput.press('v');
        // The key is held across the settle so the binding is seen as pressed on a tick before it
        // is released.
        Ui.settle();
        StandInInput.release('v');
        assertEquals(class_5498.field_26665, Ui.mc().field_1690.method_31044());
    }

    @Test
    void theCancelButtonCapturesNoClick() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("simple_f5")));
        Ui.click(300, 73);
        KeyCaptureScreen capture = assertInstanceOf(KeyCaptureScreen.class, Ui.screen());
        // The click at the capture screen's centre, 14 px down, hits its cancel button; because it
        // is a mouse click, it must not end up stored as a mouse binding.
        Ui.click(capture.field_22789 / 2, capture.field_22790 / 2 + 14);
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());
        assertFalse(ModuleKeyBind.isMouse(OverlayModuleRegistry.byId("simple_f5").config()));
    }

    @Test
    void aCapturedMouseButtonBecomesZoomsKey() {
        JsonObject extra = captureInDetailScreen("zoom", () -> {
            StandInInput.pressButton(1);
            StandInInput.releaseButton(1);
        });
        // A mouse binding is stored as a negative code, with bindMouse set to true.
        assertEquals(-101, extra.get("bindKey").getAsInt());
        assertTrue(extra.get("bindMouse").getAsBoolean());

        assertFalse(ZoomFovController.isActive());
        StandInInput.pressButton(1);
        Ui.settle();
        StandInInput.releaseButton(1);
        // Zoom turns on from the captured button, and the check is made after the release.
        assertTrue(ZoomFovController.isActive());
    }
}
