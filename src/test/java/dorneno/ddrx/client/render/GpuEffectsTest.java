/*
 * Runs the GPU effect compats through a frame loop in two ordered tests that share one client. The
 * first test hides the mod's shader resources and checks that liquid glass falls back to the
 * performance style, records why, and clears that note on reload or stop. The second joins a world
 * and checks HUD blur capture and motion blur. The frames helper repeats the per-frame calls made
 * by the game's render hooks, and GpuGlassTest reuses it. Order matters: the hiding class loader
 * set in start stays for the whole class, and the second test continues on the client left by the
 * first.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URL;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.minecraft.class_243;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.compat.hudblur.HudBlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompat;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import standin.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class GpuEffectsTest {
    /**
     * Stderr is copied into this buffer so log lines can be searched. It is static, so the copying
     * starts when the class loads.
     */
    private static final ByteArrayOutputStream LOG = TestClient.teeStderr();
    private static class_310 mc;

    @BeforeAll
    static void start() {
        // DorneNo's shaders fail to load: the resource manager finds none of them.
        ClassLoader classpath = Thread.currentThread().getContextClassLoader();
        // The context loader answers null for anything under the shader path and delegates every
        // other lookup, so only those resources go missing.
        Thread.currentThread().setContextClassLoader(new ClassLoader(classpath) {
            @Override
            public URL getResource(String name) {
                return name.startsWith("assets/dorneno/shaders/") ? null : super.getResource(name);
            }
        });
        // The client is obtained after the loader swap, so it resolves resources through the
        // hiding loader.
        mc = TestClient.get();
        // Advanced styles on and NORMAL chosen make glass the wanted style, so a fallback to
        // PERFORMANCE is visible.
        ConfigManager.get().advancedStylesEnabled = true;
        ConfigManager.get().uiRenderStyle = RenderStyle.NORMAL;
    }

    @Test
    @Order(1)
    void glassWithoutItsShadersFallsBackToPerformanceWithItsNoteUntilReloadOrStopResetsIt() {
        LiquidGlassCompat glass = LiquidGlassCompats.get();
        // 120 frames give the glass time to try loading its shaders and fail.
        frames(mc, 120);
        String detail = "IllegalStateException: Shader resources are unavailable";
        assertEquals(detail, glass.failureDetail());
        assertFalse(glass.isActive());
        // The effective style drops to PERFORMANCE though NORMAL is configured, and the
        // diagnostics log carries the same detail.
        assertEquals(RenderStyle.PERFORMANCE, UiGraphicsStatus.effectiveStyle());
        assertTrue(DiagnosticsLog.dump().contains("] Performance fallback: " + detail + "\n"), DiagnosticsLog.dump());

        // A resource reload clears the failure; the next frames fail again because the shaders are
        // still hidden, and client stopping clears it once more.
        mc.method_1521();
        assertEquals("", glass.failureDetail());
        frames(mc, 120);
        assertEquals(detail, glass.failureDetail());
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(mc);
        assertEquals("", glass.failureDetail());
    }

    @Test
    @Order(2)
    void inAWorldHudBlurCapturesTheFrameAndMotionBlurDrawsWhileTheCameraTurns() {
        TestClient.joinWorld();
        ConfigManager.get().blurEnabled = true;
        ConfigManager.get().moduleConfig("motion_blur").enabled = true;
        // Ten frames turn the camera yaw from 0 to 27 in steps of 3 from a fixed position, giving
        // motion blur movement to draw.
        for (int yaw = 0; yaw < 30; yaw += 3) {
            mc.field_1773.method_19418().update(new class_243(0.5, 65.62, 0.5), yaw, 0.0F);
            frames(mc, 1);
        }
        assertTrue(HudBlurCompats.get().isReady());
        assertTrue(MotionBlurCompats.get().isSupported());
        // The activation message is read from the captured stderr; the buffer is the failure
        // message.
        assertTrue(LOG.toString().contains("Motion blur shader active (1280x720, intensity=50%)"), LOG.toString());

        // After blur is turned off, HUD blur is no longer ready after one frame; the motion blur
        // module is switched off again for later tests.
        ConfigManager.get().blurEnabled = false;
        frames(mc, 1);
        assertFalse(HudBlurCompats.get().isReady());
        ConfigManager.get().moduleConfig("motion_blur").enabled = false;
    }

    /**
     * Tick and frame, with what GameRendererLiquidGlassMixin hands on at the head and return of the game's render
     * and after its backdrop blur, and what GameRendererCaptureMixin hands on after the world pass.
     */
    static void frames(class_310 mc, int count) {
        // Per frame: the blur slot and glass frames begin, the backdrop phase is cleared, and
        // motion blur and HUD capture run before the client ticks. Afterwards the deferred
        // backdrop work runs and is cleared, and the glass frame ends.
        for (int i = 0; i < count; i++) {
            ScreenBlurSlot.beginFrame();
            LiquidGlassCompats.get().beginFrame();
            MenuBackdropRenderPhase.clear();
            MotionBlurCompats.get().applyFrame();
            HudBlurCompats.get().captureFrame();
            StandInClient.run(mc, 1);
            MenuBackdropRenderPhase.runDeferred();
            MenuBackdropRenderPhase.clear();
            LiquidGlassCompats.get().onRenderFrameEnd();
        }
    }
}
