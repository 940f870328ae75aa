/*
 * Exercises ModuleKeyBind on one fresh ModuleConfig. An unbound config is never down. A saved
 * keyboard key reports down only while pressed, and a saved mouse code reacts to its own button
 * alone, with labels and key names checked along the way.
 */
package dorneno.ddrx.client.module;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ModuleConfig;
import standin.StandInInput;

class ModuleKeyBindTest {
    @Test
    void aBoundKeyOrMouseButtonIsDownWhileThePlayerHoldsIt() {
        TestClient.joinWorld();
        ModuleConfig cfg = new ModuleConfig();
        assertFalse(ModuleKeyBind.isBound(cfg));
        assertFalse(ModuleKeyBind.isDown(cfg));

        ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_K, false);
        assertEquals("[K]", ModuleKeyBind.label(cfg).getString());
        assertFalse(ModuleKeyBind.isDown(cfg));
        StandInInput.press('k');
        assertTrue(ModuleKeyBind.isDown(cfg));
        StandInInput.release('k');
        assertFalse(ModuleKeyBind.isDown(cfg));

        // mouse buttons are stored as -100 - button, as the key capture screen saves them
        ModuleKeyBind.save(cfg, -101, true);
        assertEquals("[RMB]", ModuleKeyBind.label(cfg).getString());
        StandInInput.pressButton(0);
        // Button 0 alone leaves the bind up, so the match is on the exact button number.
        assertFalse(ModuleKeyBind.isDown(cfg));
        StandInInput.pressButton(1);
        assertTrue(ModuleKeyBind.isDown(cfg));
        StandInInput.releaseButton(1);
        StandInInput.releaseButton(0);
        assertFalse(ModuleKeyBind.isDown(cfg));
        // -103 is button 3, which is expected to print as M3.
        assertEquals("M3", ModuleKeyBind.keyName(-103, true));
        assertEquals("F5", ModuleKeyBind.keyName(GLFW.GLFW_KEY_F5, false));
    }
}
