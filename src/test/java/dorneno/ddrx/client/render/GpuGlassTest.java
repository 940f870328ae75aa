/*
 * Checks that liquid glass, with its shaders available, activates and uploads panels for a HUD
 * frame and for an open screen. It reads the panel count from the first float of the WidgetInfo
 * uniform buffer after frames are driven through GpuEffectsTest.frames.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.buffers.GpuBuffer;

import net.minecraft.class_310;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;

class GpuGlassTest {
    /** The panel count of the last WidgetInfo upload; the test clears it before each part. */
    private static float panelsUploaded(boolean clear) {
        // Mapping the buffer gives CPU access to it; try-with-resources closes the view on return,
        // and the float at offset 0 is the panel count.
        try (GpuBuffer.MappedView view = LiquidGlassUniforms.get().getWidgetInfoBuffer().map()) {
            float count = view.data().getFloat(0);
            if (clear) {
                // Zeroing the count means the next read shows only uploads made later; a screen
                // that uploaded nothing would read 0.
                view.data().putFloat(0, 0f);
            }
            return count;
        }
    }

    @Test
    void glassLoadsItsShadersAndUploadsThePanelsOfAHudFrameAndAScreen() {
        class_310 mc = TestClient.get();
        ConfigManager.get().advancedStylesEnabled = true;
        ConfigManager.get().uiRenderStyle = RenderStyle.NORMAL;
        // The coordinates overlay, enabled in NORMAL style, gives the HUD frame at least one glass
        // panel.
        ConfigManager.get().moduleConfig("coordinates").enabled = true;
        ConfigManager.get().moduleConfig("coordinates").renderStyle = RenderStyle.NORMAL;
        TestClient.joinWorld();
        GpuEffectsTest.frames(mc, 5);
        assertTrue(LiquidGlassCompats.get().isActive());
        assertEquals("", LiquidGlassCompats.get().failureDetail());
        assertEquals(RenderStyle.NORMAL, UiGraphicsStatus.effectiveStyle());
        assertTrue(panelsUploaded(true) >= 1, "HUD frame uploaded no panels");

        // Opening the mod browser screen with a null parent; 30 frames give it time to draw its
        // panels.
        mc.method_1507(new ModBrowserScreen(null));
        GpuEffectsTest.frames(mc, 30);
        assertTrue(panelsUploaded(false) >= 1, "screen uploaded no panels");
    }
}
