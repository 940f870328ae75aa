/*
 * Drives the fullbright, zoom, simple_f5 and adaptive_chunks modules through one joined client.
 * Each test sets its module's config, runs frames with StandInClient.run and reads the compat
 * layer or controller the module feeds. The client, the config and the controllers' static state
 * are shared across the class, so each test switches its module off at the end.
 */
package dorneno.ddrx.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.gamma.GammaCompatModern;
import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompat;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleKeyBind;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.SimpleF5Module;
import dorneno.ddrx.client.module.impl.ZoomFovController;
import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import standin.StandInClient;
import standin.StandInInput;

class ViewAdaptersTest {
    private static class_310 mc;

    @BeforeAll
    static void start() {
        mc = TestClient.joinWorld();
    }

    @Test
    void fullbrightSetsTheGammaOverrideOnlyWhileOnAndWhileTheGammaMixinIsThere() {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("fullbright");
        cfg.enabled = true;
        // The assertions below expect 800 to read back as an override of 8.0 and 5000 as 15.0, so
        // large values are capped.
        cfg.setExtra("brightness", 800);
        StandInClient.run(mc, 1);
        // Until GammaCompatModern.mixinApplied is set, the module is reported unavailable and sets
        // no override, even while enabled.
        assertNull(GammaCompats.get().getOverride());
        assertFalse(OverlayModuleRegistry.byId("fullbright").availability().isAvailable());

        GammaCompatModern.mixinApplied = true; // what LightTextureGammaMixin's static block does once the game loads it
        StandInClient.run(mc, 1);
        assertEquals(8.0, GammaCompats.get().getOverride());
        cfg.setExtra("brightness", 5000);
        StandInClient.run(mc, 1);
        assertEquals(15.0, GammaCompats.get().getOverride());
        // Disabling the module must clear the override back to null rather than leave the last
        // value.
        cfg.enabled = false;
        StandInClient.run(mc, 1);
        assertNull(GammaCompats.get().getOverride());
    }

    @Test
    void heldZoomKeyNarrowsTheFovAndSlowsTheMouseUntilReleased() {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("zoom");
        cfg.enabled = true;
        cfg.setExtra("smooth", false);
        // With the FOV fixed at 70 and smooth off, the full zoom is expected one frame after the
        // key press.
        mc.field_1690.method_41808().method_41748(70);
        StandInClient.run(mc, 1);
        StandInInput.press('c');
        StandInClient.run(mc, 1);
        // GameRendererZoomMixin hands getFov's result to the controller; MouseHandlerZoomMixin scales by its multiplier.
        assertEquals(30.0F, ZoomFovController.renderFov(70.0F));
        // The multiplier is (zoomed FOV / base FOV) raised to 1.2: (30 / 70)^1.2 is about 0.362.
        assertEquals((float) Math.pow(30.0 / 70.0, 1.2), ZoomFovController.sensitivityMultiplier(), 1e-6);
        StandInInput.release('c');
        StandInClient.run(mc, 1);
        // After release, renderFov gives -1 for the same input and the multiplier is back to 1.
        assertEquals(-1.0F, ZoomFovController.renderFov(70.0F));
        assertEquals(1.0F, ZoomFovController.sensitivityMultiplier());
        cfg.enabled = false;
    }

    @Test
    void simpleF5TogglesThePerspectiveAndAsksVanillaToStandDownOnItsKey() {
        ModuleConfig cfg = ConfigManager.get().moduleConfig("simple_f5");
        cfg.enabled = true;
        StandInClient.run(mc, 1);
        // With the config's initial binding the module reports that vanilla's perspective handling
        // should be suppressed; once it is rebound to G below, it reports false.
        assertTrue(SimpleF5Module.suppressesVanillaPerspective());

        ModuleKeyBind.save(cfg, GLFW.GLFW_KEY_G, false);
        cfg.setExtra("perspective", "FRONT");
        assertFalse(SimpleF5Module.suppressesVanillaPerspective());
        // Each press-and-release of g is one toggle with FRONT configured: the first gives
        // field_26666 and the second returns to field_26664.
        for (class_5498 expected : new class_5498[] {class_5498.field_26666, class_5498.field_26664}) {
            StandInInput.press('g');
            StandInClient.run(mc, 1);
            StandInInput.release('g');
            StandInClient.run(mc, 1);
            assertEquals(expected, mc.field_1690.method_31044());
        }
        cfg.enabled = false;
    }

    @Test
    void adaptiveChunksKeepsItsBoundsInsideTheVanillaRenderDistanceRange() {
        RenderDistanceCompat rd = RenderDistanceCompats.get();
        // Expected upper limit: 32 chunks when the JVM may use at least 1,000,000,000 bytes of
        // heap, 16 otherwise.
        int max = Runtime.getRuntime().maxMemory() >= 1_000_000_000L ? 32 : 16;
        // Requests outside the range are clamped: 99 becomes max and 1 reads back as 2.
        rd.setRenderDistance(99);
        assertEquals(max, mc.field_1690.method_42503().method_41753());
        rd.setRenderDistance(1);
        assertEquals(2, rd.getRenderDistance());
        // 40 is above either max, so the distance sits at max when the module starts.
        rd.setRenderDistance(40);

        ModuleConfig cfg = ConfigManager.get().moduleConfig("adaptive_chunks");
        cfg.enabled = true;
        // A min and max of 99 both clamp to max, so the floor is max; a min of 0 is then raised to
        // 2 while the ceiling stays at max.
        cfg.setExtra("min_chunks", 99);
        cfg.setExtra("max_chunks", 99);
        StandInClient.run(mc, 1);
        assertEquals(max, AdaptiveViewDistance.floor());
        cfg.setExtra("min_chunks", 0);
        StandInClient.run(mc, 1);
        assertEquals(2, AdaptiveViewDistance.floor());
        assertEquals(max, AdaptiveViewDistance.ceiling());
        cfg.enabled = false;
        // One frame with the module off, so the next test starts from that state.
        StandInClient.run(mc, 1);
    }
}
