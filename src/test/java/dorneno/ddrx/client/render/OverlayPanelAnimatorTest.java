/*
 * Checks that OverlayPanelAnimator grows a panel over real frames, anchored at the edge of the
 * screen third it sits in, and that it returns the full size at once when motion is off. Sizes are
 * for the WASD panel, 46 by 30 of content plus 8 of padding each way, on a 640 by 360 screen.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.class_327;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.OverlayPanelLayout.PanelEntry;
import dorneno.ddrx.client.ui.animation.UiMotion;

class OverlayPanelAnimatorTest {
    /**
     * Full panel width: 46 of content plus 8 of padding.
     */
    private static final int W = 46 + 8;
    private static final int H = 30 + 8;

    @Test
    void aPanelGrowsToItsSizeFromTheEdgeOfItsScreenThird() throws InterruptedException {
        // the WASD panel is 54 x 38; x 0.95 is in the right third, 0.02 in the left, 0.45 in the middle
        assertGrowsAnchored(0.95F, e -> e.x2() == 640);
        // In the left third the left edge stays put: 0.02 × 640 = 12.8, drawn at 13. In the middle
        // the centre stays at 288 + 27, to within 1.
        assertGrowsAnchored(0.02F, e -> e.x1() == 13);
        assertGrowsAnchored(0.45F, e -> Math.abs((e.x1() + e.x2()) / 2.0 - (288 + W / 2.0)) <= 1);
    }

    @Test
    void withoutMotionThePanelHasItsFullSizeAtOnce() {
        ModuleConfig cfg = new ModuleConfig();
        cfg.renderStyle = RenderStyle.PERFORMANCE;
        // In PERFORMANCE style the first measure already returns the full 54 × 38.
        PanelEntry entry = OverlayPanelAnimator.get().measure(font(), OverlayModuleRegistry.byId("wasd"), cfg, 640, 360);
        assertEquals(List.of(W, H), List.of(entry.x2() - entry.x1(), entry.y2() - entry.y1()));
        cfg.renderStyle = RenderStyle.NORMAL;
        // The overload with false also gives the final width in NORMAL style: the text width of
        // the sample CPS line plus 8.
        entry = OverlayPanelAnimator.get().measure(font(), OverlayModuleRegistry.byId("cps"), cfg, 640, 360, false);
        assertEquals(font().method_1727("L: 00  R: 00") + 8, entry.x2() - entry.x1());
    }

    private static void assertGrowsAnchored(float x, java.util.function.Predicate<PanelEntry> anchored)
            throws InterruptedException {
        OverlayModule wasd = OverlayModuleRegistry.byId("wasd");
        // Retaining no panels clears the animator's tracked state, so each run grows from nothing.
        OverlayPanelAnimator.get().retainOnly(List.of());
        ModuleConfig cfg = new ModuleConfig();
        cfg.renderStyle = RenderStyle.NORMAL;
        cfg.x = x;
        int growing = 0;
        PanelEntry entry = null;
        for (int frame = 0; frame < 400; frame++) {
            // A 2 ms sleep lets the animation clock advance between frames; the 400-frame cap
            // bounds the wait.
            Thread.sleep(2);
            UiMotion.beginFrame();
            entry = OverlayPanelAnimator.get().measure(font(), wasd, cfg, 640, 360);
            // Empty entries at the very start are skipped rather than checked for anchoring.
            if (entry.isEmpty()) {
                continue;
            }
            assertTrue(anchored.test(entry), "x " + x + ": " + entry);
            // Stops at full size; every earlier non-empty frame counts as growing.
            if (entry.x2() - entry.x1() == W && entry.y2() - entry.y1() == H) {
                break;
            }
            growing++;
        }
        assertEquals(W, entry.x2() - entry.x1());
        assertTrue(growing > 0, "the panel grew over frames");
    }

    private static class_327 font() {
        return TestClient.get().field_1772;
    }
}
