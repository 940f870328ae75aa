/*
 * Checks that shortcut entries, stored as JSON under the "shortcuts" module's "entries" extra,
 * drive vanilla key bindings from simulated input. A HOLD entry keeps its binding pressed only
 * while its key is down. A TOGGLE entry flips its binding on each full press and release.
 * Disabling the module releases a binding left on by a toggle.
 */
package dorneno.ddrx.client.module.impl.shortcuts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.google.gson.Gson;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInClient;
import standin.StandInInput;

class ShortcutEntryTest {
    @Test
    void holdAppliesWhileHeldAndToggleFlipsOnEachPress() {
        class_310 mc = TestClient.joinWorld();
        ModuleConfig cfg = OverlayModuleRegistry.byId("shortcuts").config();
        cfg.enabled = true;
        // Keyboard G, HOLD mode, bound to the sneak action.
        ShortcutEntry sneak = new ShortcutEntry("a", "Sneak", GLFW.GLFW_KEY_G, false, "HOLD", "SNEAK");
        // A key code of -102 with the flag set names the middle mouse button, which pressButton(2)
        // simulates.
        ShortcutEntry sprint = new ShortcutEntry("b", "Sprint", -102, true, "TOGGLE", "SPRINT");
        assertEquals("G", sneak.keyName());
        assertEquals("MMB", sprint.keyName());
        cfg.setExtra("entries", new Gson().toJson(List.of(sneak, sprint)));

        StandInInput.press('g');
        assertTrue(sneak.isKeyDown());
        // Two ticks for the held key to reach the sneak binding.
        StandInClient.run(mc, 2);
        assertTrue(mc.field_1690.field_1832.method_1434());
        StandInInput.release('g');
        StandInClient.run(mc, 1);
        assertFalse(mc.field_1690.field_1832.method_1434());

        // The first full click turns sprint on and the second turns it off again.
        for (boolean expected : new boolean[] {true, false}) {
            StandInInput.pressButton(2);
            assertTrue(sprint.isKeyDown());
            StandInClient.run(mc, 1);
            StandInInput.releaseButton(2);
            StandInClient.run(mc, 1);
            assertEquals(expected, mc.field_1690.field_1867.method_1434());
        }

        // Toggles sprint back on so that switching the module off has something to release.
        StandInInput.pressButton(2);
        StandInClient.run(mc, 1);
        StandInInput.releaseButton(2);
        cfg.enabled = false;
        StandInClient.run(mc, 1);
        assertFalse(mc.field_1690.field_1867.method_1434(), "switching the module off releases a toggled action");
    }
}
