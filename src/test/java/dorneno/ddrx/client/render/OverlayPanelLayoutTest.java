/*
 * Checks OverlayPanelLayout. measure turns a module's screen fraction and scale into a padded
 * rectangle kept inside the screen. computeDrawStates sorts panels by top edge, docks touching or
 * nearby panels of one style into stacks, and flattens shared corners and corners against the
 * screen edges. Docking also follows the global config: differentStyleOverride lets mixed styles
 * dock, and connectAdjacentOverlays off stops docking. CornerMask's four flags, as these
 * assertions read, are top-left, top-right, bottom-left and bottom-right, with true meaning
 * rounded.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.OverlayPanelLayout.DrawState;
import dorneno.ddrx.client.render.OverlayPanelLayout.PanelEntry;

class OverlayPanelLayoutTest {
    /**
     * A default global config shared by the docking tests.
     */
    private static final DorneNoConfig GLOBAL = new DorneNoConfig();

    @BeforeAll
    static void start() {
        // The client is created once for its font and the module registry.
        TestClient.get();
    }

    @Test
    void measurePlacesThePaddedPanelAtItsScreenFractionInsideTheScreen() {
        OverlayModule wasd = OverlayModuleRegistry.byId("wasd");
        ModuleConfig cfg = new ModuleConfig();
        cfg.x = 0.25F;
        cfg.y = 0.5F;
        PanelEntry entry = OverlayPanelLayout.measure(TestClient.get().field_1772, wasd, cfg, 640, 360);
        // 0.25 × 640 = 160 and 0.5 × 360 = 180, then 54 × 38 of panel.
        assertEquals(List.of(160, 180, 160 + 46 + 8, 180 + 30 + 8), List.of(entry.x1(), entry.y1(), entry.x2(), entry.y2()));
        cfg.x = 0.99F;
        cfg.y = 0.99F;
        cfg.scale = 2.0F;
        entry = OverlayPanelLayout.measure(TestClient.get().field_1772, wasd, cfg, 640, 360);
        // At scale 2 the panel is 46 × 2 + 8 = 100 wide and 30 × 2 + 8 = 68 tall, since padding is
        // not scaled. Starting at 0.99 would overflow, so it is pushed back to end at 640, 360.
        assertEquals(List.of(640 - 100, 360 - 68, 640, 360), List.of(entry.x1(), entry.y1(), entry.x2(), entry.y2()));
    }

    @Test
    void touchingPanelsOfOneStyleDockIntoAStackWithFlatSharedCorners() {
        // The upper panel sits above the lower one, sharing the line y = 30, and the right panel
        // touches both along x = 90.
        PanelEntry upper = entry("ping", RenderStyle.NORMAL, 10, 10, 90, 30);
        PanelEntry lower = entry("cps", RenderStyle.NORMAL, 10, 30, 90, 50);
        PanelEntry right = entry("fps", RenderStyle.NORMAL, 90, 10, 150, 50);
        // The panels are passed out of order to check the sort by top edge.
        List<DrawState> states = OverlayPanelLayout.computeDrawStates(List.of(lower, right, upper), 640, 360, GLOBAL);
        DrawState u = state(states, "ping");
        DrawState l = state(states, "cps");
        DrawState r = state(states, "fps");
        assertEquals(List.of(10, 10, 30), states.stream().map(s -> s.entry().y1()).toList(), "sorted by top edge");
        assertTrue(u.connectedBelow() && l.connectedAbove() && r.connectedLeft());
        assertTrue(u.inStack() && u.stackId() == l.stackId() && l.stackId() == r.stackId());
        // The upper panel keeps only its top-left corner round, the lower only its bottom-left,
        // and the right panel both right-hand corners.
        assertEquals(new CornerMask(true, false, false, false), u.cornerMask());
        assertEquals(new CornerMask(false, false, true, false), l.cornerMask());
        assertEquals(new CornerMask(false, true, false, true), r.cornerMask());
        // Panels that touch link at full strength.
        assertEquals(1.0F, u.connectStrength());
    }

    @Test
    void aGapPullsPanelsTogetherUpTo32PxAndOnlyMatchingStylesDock() {
        PanelEntry upper = entry("ping", RenderStyle.NORMAL, 10, 10, 90, 30);
        // A 16-pixel gap, from 30 to 46, links with partial strength; a 34-pixel gap, from 30 to
        // 64, is past 32, so there is no link and all four corners stay round.
        DrawState near = state(OverlayPanelLayout.computeDrawStates(
                List.of(upper, entry("cps", RenderStyle.NORMAL, 10, 46, 90, 66)), 640, 360, GLOBAL), "cps");
        assertTrue(near.connectedAbove() && near.connectStrength() > 0.0F && near.connectStrength() < 1.0F);
        DrawState far = state(OverlayPanelLayout.computeDrawStates(
                List.of(upper, entry("cps", RenderStyle.NORMAL, 10, 64, 90, 84)), 640, 360, GLOBAL), "cps");
        assertFalse(far.anyConnection());
        assertEquals(CornerMask.ALL, far.cornerMask());

        // PERFORMANCE panels do not dock even when touching.
        assertFalse(state(OverlayPanelLayout.computeDrawStates(List.of(entry("ping", RenderStyle.PERFORMANCE, 10, 10, 90, 30),
                entry("cps", RenderStyle.PERFORMANCE, 10, 30, 90, 50)), 640, 360, GLOBAL), "cps").anyConnection());
        // A NORMAL panel above an EPIC one does not dock under the default config.
        List<PanelEntry> mixed = List.of(upper, entry("cps", RenderStyle.EPIC, 10, 30, 90, 50));
        assertFalse(state(OverlayPanelLayout.computeDrawStates(mixed, 640, 360, GLOBAL), "cps").anyConnection());
        DorneNoConfig override = new DorneNoConfig();
        override.differentStyleOverride = true;
        DrawState docked = state(OverlayPanelLayout.computeDrawStates(mixed, 640, 360, override), "cps");
        assertTrue(docked.connectedAbove());
        // When docked, the lower panel is drawn with the upper panel's config object.
        assertSame(upper.config(), docked.panelStyleConfig(), "the stack takes its first panel's style");
        DorneNoConfig apart = new DorneNoConfig();
        apart.connectAdjacentOverlays = false;
        assertFalse(state(OverlayPanelLayout.computeDrawStates(mixed, 640, 360, apart), "cps").anyConnection());
    }

    @Test
    void aPanelInAScreenCornerKeepsThatCornerFlat() {
        DrawState corner = OverlayPanelLayout.computeDrawStates(
                List.of(entry("ping", RenderStyle.NORMAL, 0, 0, 80, 20)), 640, 360, GLOBAL).get(0);
        // Only the top-left corner, at the screen origin, is flat, and a lone panel is not a
        // stack.
        assertEquals(new CornerMask(false, true, true, true), corner.cornerMask());
        assertFalse(corner.inStack());
    }

    private static PanelEntry entry(String id, RenderStyle style, int x1, int y1, int x2, int y2) {
        ModuleConfig cfg = new ModuleConfig();
        cfg.renderStyle = style;
        // Builds the entry with the given rectangle directly, without measure.
        return new PanelEntry(id, OverlayModuleRegistry.byId(id), cfg, x1, y1, x2, y2);
    }

    private static DrawState state(List<DrawState> states, String id) {
        return states.stream().filter(s -> s.entry().moduleId().equals(id)).findFirst().orElseThrow();
    }
}
