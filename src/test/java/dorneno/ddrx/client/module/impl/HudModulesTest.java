/*
 * Each test enables one HUD panel module through Hud.join, sets up the world or player state it
 * reads, and renders one or more frames. It then checks the drawn strings, fills and blits. Module
 * configs come from OverlayModuleRegistry and persist between tests, so some tests switch their
 * extra settings or navigation back before returning. The vanilla scoreboard slot is captured once
 * before any test so its render counter can show whether the custom sidebar suppressed it.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_8646;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.compat.fps.FpsAccessCompatNoop;
import dorneno.ddrx.client.compat.fps.FpsAccessCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;

/** The HUD panel modules, each enabled alone in a joined world and read from the frames the HUD element draws. */
class HudModulesTest {
    /**
     * Kept so the scoreboard test can compare this slot's renders counter before and after the
     * custom board is turned off.
     */
    private static HudElementRegistry.VanillaSlot vanillaSidebar;

    @BeforeAll
    static void keepVanillaSidebar() {
        // taken before the mod replaces the slot with its scoreboard hook
        vanillaSidebar = (HudElementRegistry.VanillaSlot) HudElementRegistry.get(VanillaHudElements.SCOREBOARD);
    }

    @Test
    void fpsFallsBackToTheNoopReaderAndStaysOffTheHud() {
        Hud.join("fps");
        Hud.frame(3);
        // the Mixin accessor's stub body throws on the stand-in, so the modern reader fails to initialise
        assertInstanceOf(FpsAccessCompatNoop.class, FpsAccessCompats.get());
        // With the noop reader the module reports itself unavailable, so no string containing FPS
        // is drawn.
        assertFalse(OverlayModuleRegistry.byId("fps").availability().isAvailable());
        assertFalse(Hud.text().contains("FPS"), Hud.text());
    }

    @Test
    void pingShowsTheTabListLatency() {
        class_310 mc = Hud.join("ping");
        // The latency is set on the entry looked up for the player, and the panel must print it as
        // Ping: 42ms.
        mc.method_1562().method_2871(mc.field_1724.method_5667()).latency = 42;
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("Ping: 42ms"), Hud.text());
    }

    @Test
    void coordinatesShowPositionMovementFacingAndBiome() {
        class_310 mc = Hud.join("coordinates");
        OverlayModuleRegistry.byId("coordinates").config().setExtra("showDirection", true);
        // Yaw 90 should give the facing W; showDirection is switched on so that line is drawn.
        mc.field_1724.yaw = 90;
        // x 10.7 prints as 10 and z -3.2 as -4, both rounded down.
        mc.field_1724.setPosition(10.7, 64, -3.2);
        Hud.frame(1);
        List<String> text = TestClient.frameText();
        // The + after X and - after Z appear on the first frame after the move; the next frame,
        // with the player still, shows the bare values.
        assertTrue(text.contains("X: 10 +  Y: 64  Z: -4 -"), Hud.text());
        assertTrue(text.contains("W"), Hud.text());
        assertTrue(text.contains("Biome: " + class_2561.method_43471("biome.minecraft.plains").getString()), Hud.text());
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("X: 10  Y: 64  Z: -4"), Hud.text());
    }

    @Test
    void minimapMapsTheLoadedChunksWithArrowAndNorth() {
        class_310 mc = Hud.join("minimap");
        mc.field_1724.teleport(60.5, 64, 0.5);
        class_332 frame = Hud.frame(20);
        class_2960 id = class_2960.method_60655("dorneno", "dynamic/minimap");
        class_332.Blit view = frame.blits.stream().filter(b -> b.id().equals(id)).findFirst().orElseThrow();
        assertEquals(List.of(96, 96), List.of(view.x2() - view.x1(), view.y2() - view.y1()));
        assertTrue(TestClient.frameText().contains("N"));
        // The map blit is 96 pixels wide, so its centre is 48 in; the arrow's fill must sit
        // between 40 and 56 from the left edge.
        assertTrue(frame.fills.stream().anyMatch(f -> f.color() == 0xFFE7F5FF && f.x1() >= view.x1() + 40
                && f.x2() <= view.x1() + 56), "the player's arrow in the middle of the map");
        class_1011 map = ((class_1043) mc.method_1531().get(id)).method_4525();
        // column 52 is the player's x (60); loaded chunks end at x 79, the pond is at x 6-10, z 6-10
        int grass = map.method_61940(52, 52);
        // Grass is recognised by green outweighing red and blue rather than by an exact colour.
        assertTrue(green(grass) > red(grass) && green(grass) > blue(grass), Integer.toHexString(grass));
        // With x 60 at column 52, column 71 is x 79, the last loaded block, and column 72 is x 80,
        // beyond the loaded chunks, so it must be empty.
        assertNotEquals(0, map.method_61940(52 + 19, 52));
        assertEquals(0, map.method_61940(52 + 20, 52));
        mc.field_1724.teleport(0.5, 64, 0.5);
        Hud.frame(20);
        // After moving to 0.5, 0.5, column and row 52 are block 0, so pixel 58, 58 is block 6, 6
        // inside the pond.
        int water = map.method_61940(58, 58);
        assertTrue(blue(water) > red(water) && blue(water) > green(water), Integer.toHexString(water));
    }

    @Test
    void compassShowsTheHeadingStripLettersAndDegrees() throws InterruptedException {
        class_310 mc = Hud.join("compass");
        mc.field_1724.yaw = -90;
        Thread.sleep(600); // after a pause the strip snaps to the heading instead of easing
        Hud.frame(1);
        List<String> text = TestClient.frameText();
        // Yaw -90 reads as 90°, so the strip holds NE, E and SE while W and N lie outside it.
        assertTrue(text.containsAll(List.of("NE", "E", "SE", "90°")), Hud.text());
        assertFalse(text.contains("W") || text.contains("N"), Hud.text());
    }

    @Test
    void usageShowsMemoryCpuAndTheGpuUnavailableWithoutNvidia() throws InterruptedException {
        Hud.join("usage");
        // Polls up to 300 frames, about three seconds with the 10 ms sleeps, until both the GPU
        // line and some percentage have been drawn.
        for (int i = 0; i < 300 && !(Hud.text().contains("GPU -- (unavailable)") && Hud.text().contains("%")); i++) {
            Thread.sleep(10);
            Hud.frame(1);
        }
        List<String> text = TestClient.frameText();
        assertTrue(text.contains("GPU -- (unavailable)"), Hud.text());
        // Only the shape of the memory and CPU lines is checked, since their values depend on the
        // machine.
        assertTrue(text.stream().anyMatch(s -> s.matches("Memory \\d+ / \\d+ MB")), Hud.text());
        assertTrue(text.stream().anyMatch(s -> s.matches("CPU \\d+%")), Hud.text());
    }

    @Test
    void blockIndicatorShowsTheLookedAtBlockMiningProgressAndMobHealth() {
        class_310 mc = Hud.join("block_indicator");
        // Pitch 90 looks straight down at the block under the player; the mining progress 0.42 set
        // below must print as 42%.
        mc.field_1724.pitch = 90;
        mc.field_1761.field_3717 = true;
        mc.field_1761.field_3715 = 0.42F;
        Hud.frame(1);
        assertTrue(TestClient.frameText().containsAll(List.of(class_2246.field_10219.method_9518().getString(), "42%")), Hud.text());

        ModuleConfig cfg = OverlayModuleRegistry.byId("block_indicator").config();
        cfg.setExtra("showMobs", true);
        class_1309 zombie = new class_1309(new class_1299("zombie"), mc.field_1687);
        zombie.health = 6;
        mc.method_1574();
        mc.field_1765 = new net.minecraft.class_3966(zombie, new class_243(0.5, 65, 2));
        mc.method_1523(true);
        assertTrue(TestClient.frameText().contains(zombie.method_5476().getString()), Hud.text());
        assertTrue(mc.lastFrame.fills.stream().anyMatch(f -> f.color() == 0xFFE0C97E), "health bar in the 20-50% colour");
        // showMobs is switched back off because the config outlives the test.
        cfg.setExtra("showMobs", false);
    }

    @Test
    void armorShowsWornArmourWithDurabilityInTheChosenFormat() {
        class_310 mc = Hud.join("armor");
        class_1799 helmet = new class_1799(class_1802.field_8805);
        // Damage 63 leaves 300 of 363, which is 82.6% and so prints as 83% in PERCENT mode.
        helmet.setDamage(63);
        mc.field_1724.armor.put(class_1304.field_6169, helmet);
        ModuleConfig cfg = OverlayModuleRegistry.byId("armor").config();
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("300/363"), Hud.text());
        cfg.setExtra("healthMode", "PERCENT");
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("83%"), Hud.text());
        // ONLY_DURABILITY keeps just the remaining 300, while NONE draws no text at all.
        cfg.setExtra("healthMode", "ONLY_DURABILITY");
        Hud.frame(1);
        assertTrue(TestClient.frameText().contains("300"), Hud.text());
        cfg.setExtra("healthMode", "NONE");
        Hud.frame(1);
        assertTrue(TestClient.frameText().isEmpty(), Hud.text());
    }

    @Test
    void effectsShowIconNameRomanLevelAndTimeLongestFirst() {
        class_310 mc = Hud.join("effects");
        mc.field_1724.addStatusEffect(new class_1293(class_1294.field_5910, 400, 0));
        // Speed lasts 20 * 65 = 1300 ticks at amplifier 1, shown as II; strength lasts 400 ticks
        // at amplifier 0, shown with no numeral.
        mc.field_1724.addStatusEffect(new class_1293(class_1294.field_5904, 20 * 65, 1));
        class_332 frame = Hud.frame(2);
        String speed = class_1294.field_5904.comp_349().method_5560().getString();
        String strength = class_1294.field_5910.comp_349().method_5560().getString();
        List<String> text = TestClient.frameText();
        // After two frames speed reads 1:04 and strength 19s, so the longer effect comes first and
        // its icon is the first blit.
        assertTrue(text.get(0).matches(java.util.regex.Pattern.quote(speed) + " II 1:04"), Hud.text());
        assertTrue(text.get(2).matches(java.util.regex.Pattern.quote(strength) + " 19s"), Hud.text());
        assertEquals(class_2960.method_60655("minecraft", "mob_effect/speed"), frame.blits.get(0).id());

        // Duration -1 makes an infinite effect, drawn with the infinity sign and sorted ahead of
        // every finite one.
        mc.field_1724.addStatusEffect(new class_1293(class_1294.field_5924, -1, 0));
        Hud.frame(2);
        String regeneration = class_1294.field_5924.comp_349().method_5560().getString();
        assertEquals(regeneration + " \u221e", TestClient.frameText().get(0), "an infinite effect comes first");
    }

    @Test
    void customScoreboardShowsTheSortedSidebarAndHidesTheVanillaOne() {
        class_310 mc = Hud.join("custom_scoreboard");
        class_269 board = mc.field_1687.method_8428();
        class_266 objective = board.addObjective("stats", class_2561.method_43470("Stats"));
        board.setObjectiveSlot(class_8646.field_45157, objective);
        // Players p0 to p15 score 0 to 30 in steps of 2; Bob and alice tie at 5, and #hidden at 99
        // must not be drawn.
        for (int i = 0; i < 16; i++) {
            board.setScore("p" + i, objective, i * 2);
        }
        board.setScore("Bob", objective, 5);
        board.setScore("alice", objective, 5);
        board.setScore("#hidden", objective, 99);
        int vanillaRenders = vanillaSidebar.renders;
        Hud.frame(1);
        // The filter keeps only player names, so the title and score numbers stay out of the order
        // check.
        List<String> rows = TestClient.frameText().stream().distinct()
                .filter(s -> s.startsWith("p") || s.equalsIgnoreCase("alice") || s.equals("Bob")).toList();
        // Fifteen rows appear: p15 down to p3 at 30 to 6, then the two 5s with alice before Bob,
        // an order plain character comparison would reverse; p2 to p0 fall off.
        assertEquals(List.of("p15", "p14", "p13", "p12", "p11", "p10", "p9", "p8", "p7", "p6", "p5", "p4", "p3",
                "alice", "Bob"), rows);
        assertTrue(TestClient.frameText().containsAll(List.of("Stats", "30", "5")), Hud.text());
        assertFalse(TestClient.frameText().contains("99"), Hud.text());
        // The vanilla slot's counter must not move while the custom board is on, and moves by one
        // once the module is disabled.
        assertEquals(vanillaRenders, vanillaSidebar.renders);

        OverlayModuleRegistry.byId("custom_scoreboard").config().enabled = false;
        Hud.frame(1);
        assertEquals(vanillaRenders + 1, vanillaSidebar.renders);
        assertFalse(TestClient.frameText().contains("Stats"));
    }

    @Test
    void directionPanelsShowWhileNavigating() {
        Hud.join("get_direction", "direction_info");
        Hud.frame(1);
        // Both panels stay blank until navigation starts.
        assertTrue(TestClient.frameText().isEmpty(), Hud.text());
        Waypoint home = new Waypoint();
        home.name = "Home";
        home.x = 100;
        home.y = 64;
        NavigationState.start(home);
        Hud.frame(1);
        List<String> text = TestClient.frameText();
        assertTrue(text.contains("Home") && text.contains("Stop directions"), Hud.text());
        // Only the distance part of this line is pinned down; the text after the slash may vary.
        assertTrue(text.stream().anyMatch(s -> s.matches("\\d+ blocks  /  .+")), Hud.text());
        // Stops navigation so the static NavigationState does not carry into other tests.
        NavigationState.stop();
    }

    /**
     * Extracts the red byte of an ARGB colour; green and blue below shift by 8 and 0.
     */
    private static int red(int argb) {
        return (argb >> 16) & 0xFF;
    }

    private static int green(int argb) {
        return (argb >> 8) & 0xFF;
    }

    private static int blue(int argb) {
        return argb & 0xFF;
    }
}
