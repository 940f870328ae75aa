/*
 * Parses a launcher notifications payload with LauncherNotificationsIPC.parse, checks the fields
 * read from it, then passes each notification to LauncherNotificationToasts.show. It compares the
 * simple class names of the toasts that were added with an expected list.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_368;

import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC.LauncherNotification;
import dorneno.ddrx.client.toast.LauncherNotificationToasts;

class LauncherNotificationsIPCTest {
    @Test
    void parsedNotificationsGetTheirToastByType() {
        class_310 mc = TestLauncher.start();
        List<LauncherNotification> parsed = LauncherNotificationsIPC.parse("""
                {"notifications": [
                  {"type": "action-confirm", "message": "Chat send OK"},
                  {"type": "friend-request-received", "from": "Jeb"},
                  {"type": "join-request", "payload": "Steve"},
                  {"type": "join-request-accepted", "username": "Steve"},
                  {"type": "world-invite", "username": "Alex", "invite_id": "i9", "join_port": 99999},
                  {"type": "world-invite-cancelled", "invite_id": "i9"},
                  {"type": "friend-online", "username": "Alex"},
                  {"type": "something-new", "username": "Alex"},
                  {"username": "no type"},
                  "not an object"
                ]}""");
        // Ten entries go in and eight must come out; index 4 being the world invite shows the
        // parsed order follows the input.
        assertEquals(8, parsed.size());
        LauncherNotification invite = parsed.get(4);
        assertEquals(List.of("i9", "127.0.0.1", 25565, false), List.of(invite.id(), invite.joinHost(), invite.joinPort(), invite.ready()));
        // The username is also taken from the from and payload keys.
        assertEquals(List.of("Jeb", "Steve"), List.of(parsed.get(1).username(), parsed.get(2).username()));

        // The toasts already present are taken first, so only those added by show are compared.
        List<class_368> before = mc.method_1566().toasts();
        parsed.forEach(LauncherNotificationToasts::show);
        List<String> added = new ArrayList<>();
        mc.method_1566().toasts().stream().filter(t -> !before.contains(t)).forEach(t -> added.add(t.getClass().getSimpleName()));
        // Seven toasts for eight notifications: the two unrecognised or informational types after
        // world-invite-cancelled both give PlayerHeadInfoToast.
        assertEquals(List.of("FriendRequestToast", "JoinRequestToast", "JoinRequestAcceptedToast", "WorldInviteToast",
                "TokenDismissToast", "PlayerHeadInfoToast", "PlayerHeadInfoToast"), added);
        // A notifications value that is not an array gives an empty list.
        assertEquals(List.of(), LauncherNotificationsIPC.parse("{\"notifications\": 3}"));
    }
}
