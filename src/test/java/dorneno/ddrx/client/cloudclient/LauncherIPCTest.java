/*
 * Drives LauncherIPC against the TestLauncher HTTP server. A LAN port report must reach /lan, and
 * a refused report must make sendLanPortAsync complete with false and show a toast. An unreachable
 * launcher must do the same.
 */
package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.TestLauncher.get;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;

class LauncherIPCTest {
    @Test
    void openingToLanReportsThePortAndFailuresShowAToast() throws Exception {
        TestLauncher.start();
        class_310 mc = TestClient.joinWorld();
        class_1132 server = mc.method_1576();
        server.method_3763(class_1934.field_9215, false, 25580);
        // what IntegratedServerLanMixin does when opening to LAN succeeded
        LauncherIPC.sendLanPortToLauncher(server.method_3756(), server.method_27728().method_150());
        // until polls with client runs for up to ten seconds, because the report need not have
        // arrived when the call returns.
        until("the port reported", () -> TestLauncher.has("/lan", "{\"port\":25580,\"world_name\":\"Test\"}"));

        // Port 0 draws HTTP 400, and the stored port stays 25580 afterwards, so the refused report
        // changes nothing.
        assertFalse(LauncherIPC.sendLanPortAsync(0, "Test").get());
        until("the refusal's toast", () -> TestClient.frameText().contains("CloudClient: Launcher-Antwort HTTP 400"));
        assertEquals(25580, get("/lan").get("port").getAsInt());

        // With the launcher stopped, the send cannot connect; the toast must name LAN_PORT_URL so
        // the failing address is visible.
        TestLauncher.launcher.stop();
        assertFalse(LauncherIPC.sendLanPortAsync(25580, "Test").get());
        until("the unreachable toast", () -> TestClient.frameText().contains("CloudClient: Launcher nicht erreichbar"));
        assertEquals(true, TestClient.frameText().contains(LauncherIPC.LAN_PORT_URL));
    }
}
