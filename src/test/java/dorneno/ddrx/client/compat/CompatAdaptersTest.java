/*
 * Checks the version-dependent compat adapters in the running client. Each feature registry's
 * get() must return its Modern adapter and log the choice to stderr, which is captured in LOG. The
 * FPS registry must fall back to Noop, and the fps module then reads as unavailable. A second test
 * checks the pause-screen compat notice and the copy-logs button's clipboard text, and a third
 * opens video settings from the title screen.
 */
package dorneno.ddrx.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_442;
import net.minecraft.class_446;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.blur.BlurCompatModern;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompatModern;
import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompats;
import dorneno.ddrx.client.compat.fps.FpsAccessCompatNoop;
import dorneno.ddrx.client.compat.fps.FpsAccessCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenCompatModern;
import dorneno.ddrx.client.compat.fullscreen.FullscreenCompats;
import dorneno.ddrx.client.compat.gamma.GammaCompatModern;
import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.compat.hudblur.HudBlurCompatModern;
import dorneno.ddrx.client.compat.hudblur.HudBlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompatModern;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompatModern;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompatModern;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompats;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompatModern;
import dorneno.ddrx.client.compat.perspective.PerspectiveCompats;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompatModern;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompats;
import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompatModern;
import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompats;
import dorneno.ddrx.client.compat.statuseffects.StatusEffectsHookCompatModern;
import dorneno.ddrx.client.compat.statuseffects.StatusEffectsHookCompats;
import dorneno.ddrx.client.compat.video.VideoSettingsScreens;
import dorneno.ddrx.client.compat.zoom.ZoomFovCompatModern;
import dorneno.ddrx.client.compat.zoom.ZoomFovCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import standin.StandInClient;
import standin.StandInInput;

class CompatAdaptersTest {
    /**
     * LOG keeps growing across tests, so the assertions search it with contains rather than
     * comparing it whole.
     */
    private static final ByteArrayOutputStream LOG = TestClient.teeStderr();
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestClient.get();
    }

    @Test
    void eachAdapterPicksItsModernOn1_21_10AndLogsItAndFpsFallsBackToNoop() {
        // The two lists are parallel: entry i of adapters must be an instance of entry i of
        // modern, so both need the same order.
        List<Object> adapters = List.of(BlurCompats.get(), CrosshairHookCompats.get(), FullscreenCompats.get(),
                GammaCompats.get(), HudBlurCompats.get(), LiquidGlassCompats.get(), MotionBlurCompats.get(),
                BlockOutlineCompats.get(), PerspectiveCompats.get(), RenderDistanceCompats.get(),
                ScoreboardHookCompats.get(), StatusEffectsHookCompats.get(), ZoomFovCompats.get());
        List<Class<?>> modern = List.of(BlurCompatModern.class, CrosshairHookCompatModern.class,
                FullscreenCompatModern.class, GammaCompatModern.class, HudBlurCompatModern.class,
                LiquidGlassCompatModern.class, MotionBlurCompatModern.class, BlockOutlineCompatModern.class,
                PerspectiveCompatModern.class, RenderDistanceCompatModern.class, ScoreboardHookCompatModern.class,
                StatusEffectsHookCompatModern.class, ZoomFovCompatModern.class);
        for (int i = 0; i < modern.size(); i++) {
            assertInstanceOf(modern.get(i), adapters.get(i));
        }
        // Read after the get() calls above, so lines they print are included.
        String log = LOG.toString();
        assertTrue(log.contains("Feature 'hud-blur': using adapter 'Modern (PostChain capture, 1.21+)' (range >=1.21)"
                + " for game version 1.21.10"), log);
        assertTrue(log.contains("Feature 'block-outline': using adapter 'Modern block outline (1.21.10+)'"), log);
        assertTrue(log.contains("Feature 'screen-blur-backdrop': using adapter 'Modern (vanilla blur post-chain, 1.21.2+)'"), log);

        // The Modern FPS reader needs the MinecraftFpsAccessor mixin, which the stand-in does not apply:
        // its constructor throws and the registry falls back to the Noop reader.
        assertInstanceOf(FpsAccessCompatNoop.class, FpsAccessCompats.get());
        // Re-read so lines printed by FpsAccessCompats.get() are included.
        log = LOG.toString();
        assertTrue(log.contains("Feature 'fps-access': adapter 'Modern (Minecraft.fps field, 1.21+)' (range >=1.21) failed"
                + " to initialize for game version 1.21.10"), log);
        assertTrue(log.contains("Feature 'fps-access': no compatible adapter found for game version 1.21.10, using fallback."), log);
        // The Noop reader reports 0, and the fps overlay module reads as unavailable.
        assertEquals(0, FpsAccessCompats.get().currentFps());
        assertFalse(OverlayModuleRegistry.byId("fps").availability().isAvailable());
    }

    @Test
    void noticeNamesWhatFellBackOrIsOffAndCopyLogsPutsTheDiagnosticsOnTheClipboard() throws Exception {
        // With sodium, iris and vulkan all absent, the probe must report vanilla, not degraded,
        // with every capability on, and log exactly this line.
        assertEquals("vanilla", RenderBackendProbe.describe());
        assertFalse(RenderBackendProbe.isDegraded());
        assertTrue(RenderBackendProbe.supportsGpuGlass() && RenderBackendProbe.supportsPostChainEffects()
                && RenderBackendProbe.supportsMotionBlur() && RenderBackendProbe.supportsScreenBlur());
        assertTrue(LOG.toString().contains("Render backend probe: sodium=false, iris=false, vulkan=false → gpuGlass=true,"
                + " postChain=true, motionBlur=true, screenBlur=true"));

        // The display names for these ids are joined with ", " in OverlayModuleRegistry.all()
        // order, which is the order the notice is expected to use.
        Set<String> off = Set.of("fps", "fullbright", "auto_borderless_fullscreen");
        String names = OverlayModuleRegistry.all().stream().filter(m -> off.contains(m.id()))
                .map(m -> m.displayName().getString()).collect(Collectors.joining(", "));
        String modules = class_2561.method_43469("dorneno.pause.compat.modules_deactivated", new Object[] {names}).getString();
        // Without a shader fallback, the notice is only the module sentence plus a full stop.
        assertEquals(modules + ".", CompatStatus.buildNoticeText());

        // Advanced styles on with the NORMAL render style must put the GUI-shader fallback clause
        // before the module sentence, joined by ", "; the flag is switched back so later checks
        // see the plain notice.
        ConfigManager.get().advancedStylesEnabled = true;
        ConfigManager.get().uiRenderStyle = RenderStyle.NORMAL;
        String shader = class_2561.method_43471("dorneno.pause.compat.gui_shader_fallback").getString();
        assertEquals(shader + ", " + modules + ".", CompatStatus.buildNoticeText());
        ConfigManager.get().advancedStylesEnabled = false;

        DorneNoSettingsScreen settings = new DorneNoSettingsScreen(null);
        mc.method_1507(settings);
        // The pointer moves over the screen and the wheel scrolls down, then 40 runs let the
        // smooth scroll settle before positions are read.
        StandInInput.moveTo(320, 180);
        StandInInput.scroll(-40);
        StandInClient.run(mc, 40);
        class_339 copy = (class_339) field(settings, "copyLogsButton");
        float offset = ((SmoothScroll) field(settings, "scroll")).offset();
        // The button's y is unscrolled, so the current offset is subtracted, and 10 pixels are
        // added on each axis to land inside the button.
        StandInInput.click(copy.method_46426() + 10, copy.method_46427() - offset + 10);
        StandInClient.run(mc, 1);
        String clipboard = mc.field_1774.method_1460();
        // The clipboard starts with a header, a status line holding the notice and a separator,
        // and the notice must also appear later as a log line after a closing bracket.
        assertTrue(clipboard.startsWith("DorneNo diagnostics\nStatus: " + modules + ".\n---\n"), clipboard);
        assertTrue(clipboard.contains("] " + modules + ".\n"), clipboard);
        // Clearing the screen stops this screen from carrying over into other tests that share the
        // client.
        mc.method_1507(null);
    }

    @Test
    void videoSettingsOpenTheVanillaScreenWithoutSodiumOrVulkanMod() {
        class_442 title = new class_442();
        mc.method_1507(title);
        // open must report success and leave a class_446 screen open; closing it must return to
        // the very same title instance.
        assertTrue(VideoSettingsScreens.open(title));
        assertInstanceOf(class_446.class, mc.field_1755).method_25419();
        assertSame(title, mc.field_1755);
        mc.method_1507(null);
    }

    /**
     * Looks the field up on the object's class, then on each superclass in turn, and returns the
     * first match made accessible. Only after the whole chain has no such field does it throw. An
     * access failure is rethrown at once.
     */
    private static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalStateException("no field " + name);
    }
}
