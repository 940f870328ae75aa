package dorneno.ddrx.client;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInClient;

class ClientStartTest {
    @Test
    void hudFrameInAJoinedWorldShowsTheEnabledModules() {
        class_310 mc = TestClient.get();
        ConfigManager.get().moduleConfig("coordinates").enabled = true;
        TestClient.joinWorld();
        StandInClient.run(mc, 2);
        assertTrue(TestClient.frameText().stream().anyMatch(s -> s.startsWith("X: 0") && s.contains("Y: 64")),
                String.valueOf(TestClient.frameText()));
        ConfigManager.get().moduleConfig("coordinates").enabled = false;
    }
}
