/*
 * Each test enables one input-driven module, presses keys, buttons or the wheel through
 * StandInInput, runs frames and checks HUD fills, frame text or the game state the module changes.
 * The simple F5 and zoom tests clear their config's extra settings afterwards. The zoom test
 * installs its own GLFW scroll callback, which calls MouseHandlerScrollMixin's handler by hand
 * before the game's handler, and puts the original back at the end.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_490;
import net.minecraft.class_5498;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWScrollCallback;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.mixin.MouseHandlerScrollMixin;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInInput;

/** The modules driven by the player's keys, mouse buttons and wheel. */
class InputModulesTest {
    /**
     * Fill colour of a held key's tile; every lit-tile check filters fills by this exact value.
     */
    private static final int LIT = 0xA07EE081;

    @Test
    void wasdLightsTheHeldMovementKeys() {
        Hud.join("wasd");
        StandInInput.press('w');
        StandInInput.press('d');
        List<class_332.Fill> lit = Hud.frame(1).fills.stream().filter(f -> f.color() == LIT).toList();
        // Keys are released before asserting so a failed check does not leave them held for later
        // tests.
        StandInInput.release('w');
        StandInInput.release('d');
        assertEquals(2, lit.size());
        // The first lit fill must lie above and left of the second, W's tile against D's.
        assertTrue(lit.get(0).y1() < lit.get(1).y1() && lit.get(0).x1() < lit.get(1).x1(), "W above, D right: " + lit);
        StandInInput.press('a');
        lit = Hud.frame(1).fills.stream().filter(f -> f.color() == LIT).toList();
        StandInInput.release('a');
        assertEquals(1, lit.size());
        assertTrue(Hud.frame(1).fills.stream().noneMatch(f -> f.color() == LIT));
        assertEquals(List.of("W", "A", "S", "D"), TestClient.frameText().stream().distinct().toList());
    }

    @Test
    void cpsCountsTheClicksOfTheLastSecond() throws InterruptedException {
        Hud.join("cps");
        for (int i = 0; i < 3; i++) {
            StandInInput.pressButton(0);
            Hud.frame(1);
            StandInInput.releaseButton(0);
            Hud.frame(1);
        }
        StandInInput.pressButton(1);
        Hud.frame(1);
        StandInInput.releaseButton(1);
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("L: 3  R: 1"), Hud.text());
        // After 1.1 seconds all four clicks are older than one second, so both counts fall to 0.
        Thread.sleep(1100);
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("L: 0  R: 0"), Hud.text());
    }

    @Test
    void simpleF5SwitchesPerspectiveOnItsKeyInToggleAndHoldMode() {
        class_310 mc = Hud.join("simple_f5");
        ModuleConfig cfg = OverlayModuleRegistry.byId("simple_f5").config();
        // The default bind is F5; once it moves to V the module no longer claims F5.
        assertEquals(GLFW.GLFW_KEY_F5, ModuleKeyBind.keyCode(cfg));
        assertTrue(SimpleF5Module.suppressesVanillaPerspective(), "the F5 bind takes vanilla's F5 over");
        ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_V, false);
        assertFalse(SimpleF5Module.suppressesVanillaPerspective());

        // Each tap flips the perspective, first to field_26665 and then back to field_26664.
        tap('v');
        assertEquals(class_5498.field_26665, mc.field_1690.method_31044());
        tap('v');
        assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
        cfg.setExtra("mode", "HOLD");
        cfg.setExtra("perspective", "FRONT");
        // In HOLD mode with FRONT, holding V for two frames selects field_26666 and the release
        // restores field_26664.
        StandInInput.press('v');
        Hud.frame(2);
        assertEquals(class_5498.field_26666, mc.field_1690.method_31044());
        StandInInput.release('v');
        Hud.frame(1);
        assertEquals(class_5498.field_26664, mc.field_1690.method_31044());
        StandInInput.press('v');
        Hud.frame(2);
        // The release arrives while a chat screen is open; the perspective must still revert once
        // the screen closes.
        mc.method_1507(new class_408(""));
        StandInInput.release('v');
        Hud.frame(1);
        mc.method_1507(null);
        Hud.frame(1);
        assertEquals(class_5498.field_26664, mc.field_1690.method_31044(), "released while the chat was open");
        // Clearing the extra settings keeps HOLD and FRONT from leaking into other tests.
        cfg.extra = new com.google.gson.JsonObject();
    }

    /** A key tap as the game sees it: held for one tick, then released for one. */
    private static void tap(char key) {
        StandInInput.press(key);
        Hud.frame(1);
        StandInInput.release(key);
        Hud.frame(1);
    }

    @Test
    void zoomNarrowsTheFovWhileCIsHeldAndScrollAdjustsIt() {
        class_310 mc = Hud.join("zoom");
        ModuleConfig cfg = OverlayModuleRegistry.byId("zoom").config();
        // Turning smooth off makes the FOV reach its target at once, so single frames give exact
        // values.
        cfg.setExtra("smooth", false);
        long window = mc.method_22683().method_4490();
        // glfwSetScrollCallback returns the game's callback, kept to chain to and to restore in
        // finally.
        GLFWScrollCallback vanilla = GLFW.glfwSetScrollCallback(window, null);
        boolean[] cancelled = {false};
        // MouseHandlerScrollMixin runs at the head of the game's scroll handler
        GLFW.glfwSetScrollCallback(window, (handle, dx, dy) -> {
            CallbackInfo ci = new CallbackInfo("method_1598", true);
            Hud.hook(new MouseHandlerScrollMixin() { }, "dorneno$accumulateScroll", handle, dx, dy, ci);
            cancelled[0] = ci.isCancelled();
            // The game's handler runs only when the mixin handler did not cancel.
            if (!ci.isCancelled()) {
                vanilla.invoke(handle, dx, dy);
            }
        });
        try {
            // renderFov gives -1 while zoom is off; with C held the base 70 becomes 30.
            assertEquals(-1.0F, ZoomFovController.renderFov(70.0F));
            StandInInput.press('c');
            Hud.frame(1);
            // what GameRendererZoomMixin does with the game's FOV
            assertEquals(30.0F, ZoomFovController.renderFov(70.0F));
            StandInInput.scroll(2);
            Hud.frame(1);
            assertTrue(cancelled[0], "the hotbar does not scroll while zoomed");
            // Two wheel steps narrow the zoomed FOV from 30 to 26.
            assertEquals(26.0F, ZoomFovController.renderFov(70.0F));
            StandInInput.release('c');
            Hud.frame(1);
            assertEquals(-1.0F, ZoomFovController.renderFov(70.0F));

            cfg.setExtra("mode", "TOGGLE");
            tap('c');
            assertEquals(30.0F, ZoomFovController.renderFov(70.0F));
            tap('c');
            assertFalse(ZoomFovController.isActive());
        } finally {
            // Reinstalling the game's callback returns the test's lambda callback, and free
            // releases its native resources.
            GLFW.glfwSetScrollCallback(window, vanilla).free();
            cfg.extra = new com.google.gson.JsonObject();
        }
    }

    @Test
    void aShortcutKeyTriggersItsAction() {
        class_310 mc = Hud.join("shortcuts");
        // Key 73 is GLFW's code for I, so tapping i fires the INVENTORY action and opens a
        // class_490 screen.
        OverlayModuleRegistry.byId("shortcuts").config().setExtra("entries",
                "[{\"id\":\"inv\",\"label\":\"Bag\",\"key\":73,\"mouse\":false,\"mode\":\"TOGGLE\",\"action\":\"INVENTORY\"}]");
        tap('i');
        assertInstanceOf(class_490.class, mc.field_1755);
        // Closes the screen so later tests start with none open.
        mc.method_1507(null);
    }
}
