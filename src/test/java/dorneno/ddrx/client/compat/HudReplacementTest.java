/*
 * Checks that the three vanilla HUD slots taken from HudElementRegistry stop counting renders
 * while their matching module is enabled and count again once it is disabled. It also checks that
 * the crosshair slot renders nothing under one perspective value. Both tests share the client
 * joined once in start and the slots' cumulative render counters, so each assertion compares
 * against a count read just before the frames it runs.
 */
package dorneno.ddrx.client.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import standin.StandInClient;

class HudReplacementTest {
    private static HudElementRegistry.VanillaSlot crosshair;
    private static HudElementRegistry.VanillaSlot scoreboard;
    private static HudElementRegistry.VanillaSlot effects;
    private static class_310 mc;

    @BeforeAll
    static void start() {
        // The casts rely on the registry returning VanillaSlot objects with a renders counter; the
        // counters keep growing across tests, so tests diff against a snapshot.
        crosshair = (HudElementRegistry.VanillaSlot) HudElementRegistry.get(VanillaHudElements.CROSSHAIR);
        scoreboard = (HudElementRegistry.VanillaSlot) HudElementRegistry.get(VanillaHudElements.SCOREBOARD);
        effects = (HudElementRegistry.VanillaSlot) HudElementRegistry.get(VanillaHudElements.STATUS_EFFECTS);
        mc = TestClient.joinWorld();
    }

    @Test
    void vanillaCrosshairScoreboardAndEffectsGiveWayOnlyWhileTheirModulesAreOn() {
        // Keys are module ids for moduleConfig; the scoreboard slot is tied to custom_scoreboard.
        // Map.of fixes no iteration order, so each pass starts from its own snapshot.
        Map<String, HudElementRegistry.VanillaSlot> slots =
                Map.of("crosshair", crosshair, "custom_scoreboard", scoreboard, "effects", effects);
        for (Map.Entry<String, HudElementRegistry.VanillaSlot> entry : slots.entrySet()) {
            ModuleConfig cfg = ConfigManager.get().moduleConfig(entry.getKey());
            HudElementRegistry.VanillaSlot slot = entry.getValue();
            // Trace with before = n: two frames with the module off give n + 2, two frames with it
            // on leave n + 2, and one frame after turning it off gives n + 3.
            int before = slot.renders;
            StandInClient.run(mc, 2);
            assertEquals(before + 2, slot.renders, entry.getKey());
            cfg.enabled = true;
            StandInClient.run(mc, 2);
            assertEquals(before + 2, slot.renders, entry.getKey());
            cfg.enabled = false;
            StandInClient.run(mc, 1);
            assertEquals(before + 3, slot.renders, entry.getKey());
        }
    }

    @Test
    void noCrosshairAtAllInThirdPerson() {
        // Switches to field_26665 and expects two frames to add no crosshair renders; the last
        // line restores field_26664 for the tests that follow.
        mc.field_1690.method_31043(class_5498.field_26665);
        int before = crosshair.renders;
        StandInClient.run(mc, 2);
        assertEquals(before, crosshair.renders);
        mc.field_1690.method_31043(class_5498.field_26664);
    }
}
