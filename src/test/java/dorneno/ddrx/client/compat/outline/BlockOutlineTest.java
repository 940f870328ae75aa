/*
 * Fires WorldRenderEvents.BEFORE_BLOCK_OUTLINE by hand with a fake render context whose buffers
 * record each vertex's position and colour in lines, then checks what block_overlay drew. The
 * tests run in a fixed order. The first shows the handler leaving the outline to vanilla while the
 * module is off, then drawing 24 vertices relative to the camera. The second makes the buffers
 * throw once and checks that BlockOutlineCompats stays unsupported, with a reason on the module.
 * That failure turns the compat off for the rest of the run, so it must come last.
 */
package dorneno.ddrx.client.compat.outline;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_12074;
import net.minecraft.class_12249;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_265;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BlockOutlineTest {
    /**
     * A unit cube at block (2, 63, 3); outline vertices are expected relative to the camera.
     */
    private static final class_12074 STONE = new class_12074(new class_2338(2, 63, 3),
            new class_265(new class_238(0, 0, 0, 1, 1, 1)));
    private static class_310 mc;
    private static ModuleConfig cfg;

    /** The frame's buffers: each vertex as "x y z #color" on the layer it was asked for. */
    private final List<String> lines = new ArrayList<>();
    /**
     * Handed out as the frame's world state; when null the module must take its camera from the
     * game renderer.
     */
    private class_11658 worldState;
    /**
     * When set, every buffer request throws IllegalStateException.
     */
    private boolean buffersFail;

    @BeforeAll
    static void start() {
        mc = TestClient.joinWorld();
        cfg = ConfigManager.get().moduleConfig("block_overlay");
        // Opaque red, so each recorded vertex ends in #ffff0000.
        cfg.setTextColor("outline", 0xFFFF0000);
    }

    @Test
    @Order(1)
    void moduleOnDrawsTheOutlineInItsColourAroundTheBlockSeenFromTheCamera() {
        assertTrue(outline());
        // With the module off, the handler returns true and records nothing.
        assertTrue(lines.isEmpty());

        cfg.enabled = true;
        worldState = new class_11658();
        // Camera at (0.5, 65.5, 0.5): the corner (2, 63, 3) becomes (1.5, -2.5, 2.5), the first
        // recorded vertex.
        worldState.field_63082.field_63078 = new class_243(0.5, 65.5, 0.5);
        worldState.field_63082.field_63079 = true;
        assertFalse(outline());
        // 24 vertices: the cube's 12 edges at two vertices each.
        assertEquals(24, lines.size());
        assertEquals("lines 1.5 -2.5 2.5 #ffff0000", lines.getFirst());

        // Without the frame's camera state: the game renderer's camera (Camera.field_18712), not the player's eyes.
        worldState = null;
        // Camera at (10, 70, 10): the corner becomes (2 - 10, 63 - 70, 3 - 10) = (-8, -7, -7).
        mc.field_1773.method_19418().update(new class_243(10, 70, 10), 0.0F, 0.0F);
        lines.clear();
        assertFalse(outline());
        assertEquals("lines -8.0 -7.0 -7.0 #ffff0000", lines.getFirst());
    }

    @Test
    @Order(2)
    void firstFailureSwitchesTheOutlineOffWithItsMessageAndLeavesVanillasOutline() {
        cfg.enabled = true;
        buffersFail = true;
        // The first throw makes the handler return true so vanilla draws. After that the compat
        // stays off even with working buffers, and nothing is recorded.
        assertTrue(outline());
        buffersFail = false;
        assertTrue(outline());
        assertTrue(lines.isEmpty());
        assertFalse(BlockOutlineCompats.get().isSupported());
        assertEquals("Block rendering failed (IllegalStateException). Using vanilla outline; restart to retry.",
                OverlayModuleRegistry.byId("block_overlay").availability().reason().getString());
        cfg.enabled = false;
    }

    /** Fires BEFORE_BLOCK_OUTLINE as the world renderer does; true lets vanilla draw the outline. */
    private boolean outline() {
        // Each layer request yields a consumer that appends to lines, unless buffersFail is set.
        class_4597 buffers = layer -> {
            if (buffersFail) {
                throw new IllegalStateException("no buffer for " + layer);
            }
            return vertices(layer);
        };
        WorldRenderContext ctx = new WorldRenderContext() {
            @Override
            public class_4587 matrices() {
                return new class_4587();
            }

            @Override
            public class_4597 consumers() {
                return buffers;
            }

            @Override
            public class_11659 commandQueue() {
                return null;
            }

            @Override
            public class_11658 worldState() {
                return worldState;
            }
        };
        // STONE is the block being outlined; the event's combined result decides whether vanilla
        // draws its outline.
        return WorldRenderEvents.BEFORE_BLOCK_OUTLINE.invoker().beforeBlockOutline(ctx, STONE);
    }

    private class_4588 vertices(class_12249 layer) {
        return new class_4588() {
            @Override
            public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
                lines.add(layer + " " + x + " " + y + " " + z);
                return this;
            }

            @Override
            public class_4588 method_39415(int argb) {
                lines.set(lines.size() - 1, lines.getLast() + " #" + Integer.toHexString(argb));
                return this;
            }

            // The remaining two overrides discard their arguments, so lines holds only positions
            // and colours.
            @Override
            public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }

            @Override
            public class_4588 method_75298(float width) {
                return this;
            }
        };
    }
}
