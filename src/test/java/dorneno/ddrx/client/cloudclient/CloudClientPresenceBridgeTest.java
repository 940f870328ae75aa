package dorneno.ddrx.client.cloudclient;

import static dorneno.ddrx.client.cloudclient.TestLauncher.get;
import static dorneno.ddrx.client.cloudclient.TestLauncher.post;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.mojang.authlib.GameProfile;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1934;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_640;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.nametag.NameBadge;
import standin.StandInClient;

class CloudClientPresenceBridgeTest {
    private static String presence() {
        try {
            return get("/presence").toString();
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Test
    void postsMenuSingleplayerAndMultiplayer() throws Exception {
        class_310 mc = TestLauncher.start();
        until("menu at start", () -> presence().contains("\"state\":\"menu\""));

        TestClient.joinWorld();
        until("singleplayer", () -> presence().equals("{\"state\":\"singleplayer\",\"detail\":\"\",\"version\":\"\",\"joinable\":true}"));
        mc.method_1576().method_3763(class_1934.field_9215, false, 25580);
        StandInClient.run(mc, 25);
        assertTrue(presence().contains("\"state\":\"singleplayer\""), presence());

        JoinServerConnector.joinAsync("127.0.0.1", 25571);
        until("multiplayer", () -> presence().contains("\"state\":\"multiplayer\",\"detail\":\"CloudClient World\""));
        mc.method_1558().field_3752 = "Alex's World";
        until("the tick's update", () -> presence().contains("\"detail\":\"Alex's World\""));

        mc.disconnect();
        until("menu after leaving", () -> presence().contains("\"state\":\"menu\""));
    }

    @Test
    void onlineFriendsGetTheBadgeInTheTabList() throws Exception {
        TestLauncher.start();
        UUID alex = UUID.fromString("36532b5e-c442-3dbb-a24c-c7e55d0f979a");
        class_640 alexEntry = new class_640(new GameProfile(alex, "Alex"));
        until("Alex online", () -> PresenceRosterIPC.isOnline(alex));
        assertTrue(NameBadge.shouldShow(alexEntry));
        assertEquals(NameBadge.GLYPH + "Alex", NameBadge.prefix(class_2561.method_43470("Alex")).getString());
        assertFalse(NameBadge.shouldShow(new class_640(new GameProfile(UUID.fromString("b50ad385-829d-3141-a216-7e7d7539ba7f"), "Notch"))));

        post("/presence?as=Alex", "{\"state\": \"offline\"}");
        until("Alex offline", () -> !PresenceRosterIPC.isOnline(alex));
        assertFalse(NameBadge.shouldShow(alexEntry));
    }
}
