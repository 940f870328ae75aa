/*
 * Exercises FullscreenManager through the window built by MixedWindow.install. The first test
 * calls that window's method_4500 three times and checks GLFW window state, the options flag and
 * the saved JSON after each mode. The second lets the title screen restore a saved mode after some
 * frames, then shows auto_borderless_fullscreen forcing borderless without overwriting the saved
 * value. The mode lives in the shared manager, so both tests start from setFullscreenMode(OFF,
 * false, true).
 */
package dorneno.ddrx.client.compat.fullscreen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_442;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInClient;

class FullscreenTest {
    private static class_310 mc;
    private static class_1041 window;

    @BeforeAll
    static void start() throws Exception {
        mc = TestClient.get();
        // Every call below goes to this window, not the one the client started with, so the
        // mixin's hooks run when tests call window methods directly.
        window = MixedWindow.install(mc);
    }

    @Test
    void toggleCyclesOffExclusiveBorderlessOffAndSavesTheMode() throws Exception {
        FullscreenManager.get().setFullscreenMode(FullscreenMode.OFF, false, true);
        long handle = window.method_4490();
        GLFWVidMode monitor = GLFW.glfwGetVideoMode(GLFW.glfwGetPrimaryMonitor());

        // First call, OFF to EXCLUSIVE: the window is attached to a monitor, the options flag is
        // on and the mode is written to dorneno/dorneno.json.
        window.method_4500();
        assertEquals(FullscreenMode.EXCLUSIVE, FullscreenManager.get().mode());
        assertTrue(mc.field_1690.method_42447().method_41753());
        assertTrue(GLFW.glfwGetWindowMonitor(handle) != 0L);
        assertTrue(savedConfig().contains("\"savedFullscreenMode\": \"EXCLUSIVE\""), savedConfig());

        // Second call gives BORDERLESS: no monitor, no decorations, and a size equal to the
        // primary monitor's video mode. method_4486 is expected to be half the mode's width, for
        // example 960 for a 1920-wide mode.
        window.method_4500();
        assertEquals(FullscreenMode.BORDERLESS, FullscreenManager.get().mode());
        assertEquals(0L, GLFW.glfwGetWindowMonitor(handle));
        assertEquals(GLFW.GLFW_FALSE, GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_DECORATED));
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetWindowSize(handle, w, h);
        assertEquals(monitor.width() + "x" + monitor.height(), w[0] + "x" + h[0]);
        assertEquals(monitor.width() / 2, window.method_4486());
        assertTrue(savedConfig().contains("\"savedFullscreenMode\": \"BORDERLESS\""), savedConfig());

        // Third call returns to OFF, restoring decorations and clearing the options flag.
        window.method_4500();
        assertEquals(FullscreenMode.OFF, FullscreenManager.get().mode());
        assertEquals(GLFW.GLFW_TRUE, GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_DECORATED));
        assertTrue(!mc.field_1690.method_42447().method_41753());
        assertTrue(savedConfig().contains("\"savedFullscreenMode\": \"OFF\""), savedConfig());
    }

    @Test
    void savedModeIsRestoredOnTheTitleScreenAndAutoBorderlessSwitchesToBorderless() {
        FullscreenManager.get().setFullscreenMode(FullscreenMode.OFF, false, true);
        ConfigManager.get().savedFullscreenMode = "EXCLUSIVE";
        // Opening a class_442 screen starts the restore, which is not immediate: after 30 frames
        // the mode is still OFF, and after 70 frames in total it is the saved EXCLUSIVE.
        mc.method_1507(new class_442());
        StandInClient.run(mc, 30);
        assertEquals(FullscreenMode.OFF, FullscreenManager.get().mode());
        StandInClient.run(mc, 40);
        assertEquals(FullscreenMode.EXCLUSIVE, FullscreenManager.get().mode());

        // Enabling the module switches to BORDERLESS within one frame, yet savedFullscreenMode
        // keeps EXCLUSIVE, so the forced mode is not stored.
        ConfigManager.get().moduleConfig("auto_borderless_fullscreen").enabled = true;
        StandInClient.run(mc, 1);
        assertEquals(FullscreenMode.BORDERLESS, FullscreenManager.get().mode());
        assertEquals(GLFW.GLFW_FALSE, GLFW.glfwGetWindowAttrib(window.method_4490(), GLFW.GLFW_DECORATED));
        assertEquals("EXCLUSIVE", ConfigManager.get().savedFullscreenMode);
        ConfigManager.get().moduleConfig("auto_borderless_fullscreen").enabled = false;
    }

    /**
     * Rereads the file on each call, so each assertion sees what the latest save wrote.
     */
    private static String savedConfig() throws Exception {
        return Files.readString(FabricLoader.getInstance().getConfigDir().resolve("dorneno/dorneno.json"));
    }
}
