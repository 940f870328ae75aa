/*
 * Each test joins a world with one module enabled through `Hud.join`. It then changes that
 * module's `ModuleConfig` through extras, text colours or the enabled flag, renders frames or
 * calls hooks and events directly, and checks the drawn or reported result. The config objects
 * come from the shared registry, so each test resets `extra`, and where used `textColors`, before
 * it ends. Later tests would otherwise see its settings. The vanilla crosshair slot is captured
 * once before any test so the crosshair test can count its renders. The `outline` and
 * `colorRecorder` helpers turn the block outline event into a list of vertex colours.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.buffers.GpuBuffer;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_12074;
import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_370;
import net.minecraft.class_4184;
import net.minecraft.class_442;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_490;
import net.minecraft.class_5498;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.mixin.LightTextureGammaMixin;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import dorneno.ddrx.client.module.impl.adaptivechunks.FrameTimeSampler;
import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.motionblur.MotionBlurSystem;
import standin.StandInClient;

/** The modules without a HUD panel: crosshair, GUI restyle, block outline, motion blur, gamma, view distance, waypoints. */
class WorldModulesTest {
    /**
     * Its render counter shows whether vanilla drew the crosshair, as opposed to the mod.
     */
    private static HudElementRegistry.VanillaSlot vanillaCrosshair;

    /**
     * Runs once before every test in the class, as JUnit requires a static method here.
     */
    @BeforeAll
    static void keepVanillaCrosshair() {
        // taken before the mod replaces the slot with its crosshair hook
        vanillaCrosshair = (HudElementRegistry.VanillaSlot) HudElementRegistry.get(VanillaHudElements.CROSSHAIR);
    }

    @Test
    void crosshairReplacesTheVanillaOneInFirstPersonWithPresetsAndCustomPixels() {
        class_310 mc = Hud.join("crosshair");
        ModuleConfig cfg = OverlayModuleRegistry.byId("crosshair").config();
        // Baseline count; it must stay unchanged while the mod draws and rise by one after the
        // module is switched off.
        int vanillaRenders = vanillaCrosshair.renders;
        // CROSS: four 10 px arms, 2 px thick, 2 px from the screen centre (320, 180)
        assertEquals(List.of(new class_332.Fill(308, 179, 318, 181, -1), new class_332.Fill(322, 179, 332, 181, -1),
                new class_332.Fill(319, 168, 321, 178, -1), new class_332.Fill(319, 182, 321, 192, -1)), Hud.frame(1).fills);
        // DOT is a single 7 x 7 fill spanning x 317 to 324 and y 177 to 184.
        cfg.setExtra("preset", "DOT");
        assertEquals(List.of(new class_332.Fill(317, 177, 324, 184, -1)), Hud.frame(1).fills);
        cfg.setExtra("preset", "CUSTOM");
        // The CUSTOM grid is 289 characters, row by row across 17 columns; index 8 * 17 + 8 = 144
        // is the centre cell and index 0 the top-left one.
        StringBuilder pixels = new StringBuilder("0".repeat(17 * 17));
        pixels.setCharAt(8 * 17 + 8, '1');
        pixels.setCharAt(0, '1');
        cfg.setExtra("pixels17", pixels.toString());
        cfg.setTextColor("crosshair", 0xFF00FF00);
        // The centre cell lands on (320, 180) and the top-left one 8 px up and left at (312, 172),
        // each a 1 px fill in the "crosshair" text colour.
        assertEquals(List.of(new class_332.Fill(312, 172, 313, 173, 0xFF00FF00), new class_332.Fill(320, 180, 321, 181, 0xFF00FF00)),
                Hud.frame(1).fills);
        // None of the three frames above rendered the vanilla slot.
        assertEquals(vanillaRenders, vanillaCrosshair.renders);

        mc.field_1690.method_31043(class_5498.field_26665);
        // Per the assertion's message this perspective is third person, where the mod draws no
        // fills at all.
        assertTrue(Hud.frame(1).fills.isEmpty(), "no crosshair in third person");
        mc.field_1690.method_31043(class_5498.field_26664);
        // Once disabled, the mod hands the slot back and the next frame renders vanilla once.
        cfg.enabled = false;
        Hud.frame(1);
        assertEquals(vanillaRenders + 1, vanillaCrosshair.renders);
        // Restores the shared config so later tests see default presets and colours.
        cfg.extra = new JsonObject();
        cfg.textColors.clear();
    }

    @Test
    void customGuiRestylesContainerScreensInItsColourMode() {
        class_310 mc = Hud.join("custom_gui");
        ModuleConfig cfg = OverlayModuleRegistry.byId("custom_gui").config();
        cfg.setExtra("colorMode", "DARK");
        // With no screen open nothing is restyled.
        assertFalse(CustomGuiSupport.isRestylingCurrentScreen());
        // Opens the player's inventory screen, a container screen the module restyles in DARK
        // mode.
        mc.method_1507(new class_490(mc.field_1724));
        assertTrue(CustomGuiSupport.isRestylingCurrentScreen());
        // the dark performance panel colour at the default 70% background opacity
        assertEquals(0xB312161C, CustomGuiSupport.currentStyleOrNull().panelColor());
        // The hotbar style stays null until the "hotbarStyle" extra is set.
        assertNull(CustomGuiSupport.hotbarStyleOrNull());
        cfg.setExtra("hotbarStyle", true);
        assertTrue(CustomGuiSupport.hotbarStyleOrNull() != null);
        cfg.enabled = false;
        // Disabling stops the restyle at once, even with the screen still open.
        assertFalse(CustomGuiSupport.isRestylingCurrentScreen());
        mc.method_1507(null);
        cfg.extra = new JsonObject();
    }

    @Test
    void blockOverlayDrawsTheOutlineInItsColourMode() {
        Hud.join("block_overlay");
        ModuleConfig cfg = OverlayModuleRegistry.byId("block_overlay").config();
        cfg.setTextColor("outline", 0xFF102030);
        cfg.setTextColor("outline_end", 0xFF405060);
        // In the default mode every outline vertex gets the "outline" colour; the set comparison
        // ignores vertex count and order.
        assertEquals(Set.of(0xFF102030), Set.copyOf(outline(true, class_12249.field_64042)));
        cfg.setExtra("outlineMode", "GRADIENT");
        // the colour runs from the start colour at the block's bottom to the end colour at its top
        assertEquals(Set.of(0xFF102030, 0xFF405060), Set.copyOf(outline(true, class_12249.field_64042)));
        cfg.setExtra("outlineMode", "CHROMA");
        // CHROMA colours change, so only their full alpha is checked.
        assertTrue(outline(true, class_12249.field_64042).stream().allMatch(c -> c >>> 24 == 0xFF));
        cfg.setExtra("showWalls", true);
        // With walls shown, 24 colours go to the walls layer, all a fixed translucent white
        // whatever the outline mode.
        assertEquals(24, outline(true, class_12249.method_76023()).size());
        assertTrue(outline(true, class_12249.method_76023()).stream().allMatch(c -> c == 0x40FFFFFF));
        cfg.enabled = false;
        // A disabled module lets the event return true, so vanilla draws and the mod gives the
        // layer no colours.
        assertTrue(outline(false, class_12249.field_64042).isEmpty(), "vanilla draws the outline");
        cfg.extra = new JsonObject();
        cfg.textColors.clear();
    }

    /** Fires the world renderer's block outline event for a full block; returns the colours given to the layer. */
    private static List<Integer> outline(boolean drawnByMod, class_12249 layer) {
        // Colours for the requested layer only; the assertions in the tests read this list.
        List<Integer> colors = new ArrayList<>();
        class_4588 recorder = colorRecorder(colors);
        List<Integer> other = new ArrayList<>();
        // Any other layer gets its own recorder into a list nobody reads, so its vertices cannot
        // mix into the result.
        class_4597 buffers = l -> l == layer ? recorder : colorRecorder(other);
        class_11658 world = new class_11658();
        // Puts the camera in the world state at (0.5, 65.6, 0.5), above the block at (0, 63, 0)
        // that the event targets.
        world.field_63082.field_63078 = new class_243(0.5, 65.6, 0.5);
        world.field_63082.field_63079 = true;
        // A minimal context: a fresh matrix stack, the buffers above, the world state, and a null
        // command queue.
        WorldRenderContext context = new WorldRenderContext() {
            public class_4587 matrices() {
                return new class_4587();
            }

            public class_4597 consumers() {
                return buffers;
            }

            public class_11659 commandQueue() {
                return null;
            }

            public class_11658 worldState() {
                return world;
            }
        };
        // The event's result means "let vanilla draw", so it must be false exactly when the mod
        // drew the outline.
        boolean vanilla = WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(context,
                new class_12074(new class_2338(0, 63, 0), new class_265(new class_238(0, 0, 0, 1, 1, 1))));
        assertEquals(!drawnByMod, vanilla);
        return colors;
    }

    @Test
    void motionBlurBlursCameraTurnsAtItsIntensity() throws Exception {
        class_310 mc = Hud.join("motion_blur");
        // An intensity of 70 shows up in the shader parameters as 0.7 at byte offset 8.
        OverlayModuleRegistry.byId("motion_blur").config().setExtra("intensity", 70);
        assertTrue(OverlayModuleRegistry.byId("motion_blur").availability().isAvailable());
        class_4184 camera = mc.field_1773.method_19418();
        // what GameRendererCaptureMixin does after the world is drawn, one frame after another while turning
        camera.update(new class_243(0.5, 65.6, 0.5), 0, 0);
        MotionBlurCompats.get().applyFrame();
        // Puts a real time gap between the two frames the blur compares.
        Thread.sleep(10);
        // The second frame turns the yaw by 10 degrees at the same position.
        camera.update(new class_243(0.5, 65.6, 0.5), 10, 0);
        MotionBlurCompats.get().applyFrame();
        // The shader parameter buffer is a private static field, read by reflection.
        var field = MotionBlurSystem.class.getDeclaredField("configUbo");
        field.setAccessible(true);
        // The try-with-resources unmaps the buffer even when an assertion fails.
        try (GpuBuffer.MappedView view = ((GpuBuffer) field.get(null)).map()) {
            ByteBuffer params = view.data();
            assertTrue(params.getFloat(0) < 0, "blurred against the turn");
            assertEquals(0.7F, params.getFloat(8));
        }
        assertTrue(MotionBlurCompats.get().isSupported());
        OverlayModuleRegistry.byId("motion_blur").config().extra = new JsonObject();
    }

    @Test
    void fullbrightOverridesTheGammaTheLightTextureReads() {
        class_310 mc = Hud.join("fullbright");
        // Availability depends on the gamma mixin's static block, which has not run at this point.
        assertFalse(OverlayModuleRegistry.byId("fullbright").availability().isAvailable(), "no gamma mixin applied yet");
        LightTextureGammaMixin mixin = new LightTextureGammaMixin() { }; // as Mixin applies it: its static block runs
        assertTrue(OverlayModuleRegistry.byId("fullbright").availability().isAvailable());
        ModuleConfig cfg = OverlayModuleRegistry.byId("fullbright").config();
        // The override is only updated during a frame, so each config change needs a frame before
        // it is read.
        Hud.frame(1);
        assertEquals(4.0, GammaCompats.get().getOverride());
        cfg.setExtra("brightness", 5000);
        Hud.frame(1);
        // A brightness of 5000 shows up as a gamma override of 15.0.
        assertEquals(15.0, GammaCompats.get().getOverride());
        // what LightTextureGammaMixin hands the light texture in place of the gamma option
        assertEquals(15.0, Hud.hook(mixin, "dorneno$overrideGamma", mc.field_1690.method_42473()));
        cfg.enabled = false;
        Hud.frame(1);
        // After a frame with the module disabled, the override is cleared to null.
        assertNull(GammaCompats.get().getOverride());
        cfg.extra = new JsonObject();
    }

    @Test
    void adaptiveChunksLowersTheViewDistanceOnSlowFramesAndToastsAtTheFloor() throws InterruptedException {
        class_310 mc = Hud.join("adaptive_chunks");
        ModuleConfig cfg = OverlayModuleRegistry.byId("adaptive_chunks").config();
        // The target starts at the 12 chunks set in the options.
        assertEquals(12, AdaptiveViewDistance.target());
        slowFrames(mc);
        // 30 FPS against a 120 FPS target: two chunks down from the 12 of the options
        assertEquals(10, AdaptiveViewDistance.target());
        // No toast of this type appears while the target is still above the floor.
        assertTrue(mc.method_1566().toasts().stream().noneMatch(t -> t instanceof class_370));

        cfg.enabled = false;
        // One tick with the module disabled, before it is turned back on with a floor of 12.
        mc.method_1574();
        cfg.enabled = true;
        // A floor equal to the options' 12 leaves no room to lower, so slow frames keep the target
        // at 12 and raise the toast instead.
        cfg.setExtra("min_chunks", 12);
        slowFrames(mc);
        assertEquals(12, AdaptiveViewDistance.target());
        assertTrue(mc.method_1566().toasts().stream().anyMatch(t -> t instanceof class_370));
        cfg.extra = new JsonObject();
    }

    /** 40 frames of about 33 ms, then the warm-up and a sampling window of ticks at speed. */
    private static void slowFrames(class_310 mc) throws InterruptedException {
        // One tick before sampling begins.
        mc.method_1574();
        // Runs 41 times, with i going from 0 to 40, each time about 33 ms apart, which is roughly
        // 30 FPS.
        for (int i = 0; i <= 40; i++) {
            Thread.sleep(33);
            FrameTimeSampler.recordFrame(); // what MinecraftFrameSampleMixin does each frame
        }
        // 560 ticks: the 160 of the warm-up and the 400 of the sampling window named in the doc
        // comment.
        for (int i = 0; i < 160 + 400; i++) {
            mc.method_1574();
        }
    }

    @Test
    void waypointSettingsShowTheirConfiguredValuesInTheModuleDetail() {
        // Joins with no module id; the waypoint rows are read from the detail screen alone.
        class_310 mc = Hud.join();
        mc.method_1507(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("waypoints")));
        // Renders one frame so that frameText holds the screen's labels.
        StandInClient.run(mc, 1);
        assertTrue(TestClient.frameText().containsAll(List.of("Waypoint beams", "Death waypoint removal radius: 15",
                "Hide beyond: Never", "Manage waypoints")), Hud.text());
        ModuleConfig cfg = OverlayModuleRegistry.byId("waypoints").config();
        cfg.setExtra("deathRadius", 20);
        cfg.setExtra("beamMaxDistance", 256);
        // Reopens the screen so its rows are rebuilt from the changed config; a distance of 256
        // reads "256m".
        mc.method_1507(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("waypoints")));
        StandInClient.run(mc, 1);
        assertTrue(TestClient.frameText().containsAll(List.of("Death waypoint removal radius: 20", "Hide beyond: 256m")),
                Hud.text());
        mc.method_1507(null);
        cfg.extra = new JsonObject();
    }

    @Test
    void autoBorderlessStaysOffWhereTheWindowDoesNotCarryItsMixin() {
        class_310 mc = Hud.join("auto_borderless_fullscreen");
        // Leaves the world and shows the title screen for 61 ticks, giving the module time to act
        // on the window if it could.
        mc.disconnect();
        mc.method_1507(new class_442());
        StandInClient.run(mc, 61);
        // FullscreenManager is WindowBorderlessMixin on the game window, which the stand-in does not apply
        assertFalse(OverlayModuleRegistry.byId("auto_borderless_fullscreen").availability().isAvailable());
        // The window still has its decorations, so nothing made it borderless.
        assertEquals(GLFW.GLFW_TRUE, GLFW.glfwGetWindowAttrib(mc.method_22683().method_4490(), GLFW.GLFW_DECORATED));
        mc.method_1507(null);
    }

    /** A vertex consumer that keeps the colour of each vertex. */
    private static class_4588 colorRecorder(List<Integer> colors) {
        // Only the colour call records anything; every other call returns this so chained vertex
        // calls keep going.
        return new class_4588() {
            public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }

            public class_4588 method_39415(int argb) {
                colors.add(argb);
                return this;
            }

            public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }

            public class_4588 method_75298(float width) {
                return this;
            }
        };
    }
}
