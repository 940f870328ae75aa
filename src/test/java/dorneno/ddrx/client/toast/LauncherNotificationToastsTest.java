package dorneno.ddrx.client.toast;

import static dorneno.ddrx.client.cloudclient.TestLauncher.post;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.cloudclient.TestLauncher;

class LauncherNotificationToastsTest {
    @Test
    void polledNotificationsShowFollowTheTransferSettingsAndJoin() throws Exception {
        class_310 mc = TestLauncher.start("{\"notify_friend_online\": true, \"notify_friend_activity\": false}");
        post("/presence?as=Alex", "{\"state\": \"multiplayer\", \"detail\": \"Hypixel\"}");
        post("/presence?as=Steve", "{\"state\": \"offline\"}");
        post("/presence?as=Steve", "{\"state\": \"menu\"}");
        until("Steve's online toast", () -> TestClient.frameText().contains("Online"));
        // The second argument is the failure message, so a failed check prints the whole frame
        // text.
        assertFalse(TestClient.frameText().contains("Activity"), String.valueOf(TestClient.frameText()));

        post("/send-request?as=Jeb", "{\"username\": \"Player\"}");
        until("the friend request toast", () -> mc.method_1566().toasts().stream().anyMatch(FriendRequestToast.class::isInstance));

        post("/request-join", "{\"username\": \"Alex\"}");
        post("/invite-to-world?as=Alex", "{\"username\": \"Player\"}");
        until("joined Alex", () -> mc.method_1558() != null && "127.0.0.1:25571".equals(mc.method_1558().field_3761));
    }
}
