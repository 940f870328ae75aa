/*
 * Drives the social toasts end to end against TestLauncher's service. A request posted as another
 * user shows a toast; the test clicks its accept or reject button the way the game's input hooks
 * would, then waits until the service or the client reflects the answer. The toast's drawn origin
 * must be set before a click can land, so click works it out from the toast stack first. The tests
 * cover friend requests, join requests, world invites and accepted join requests.
 */
package dorneno.ddrx.client.toast;

import static dorneno.ddrx.client.cloudclient.TestLauncher.get;
import static dorneno.ddrx.client.cloudclient.TestLauncher.has;
import static dorneno.ddrx.client.cloudclient.TestLauncher.post;
import static dorneno.ddrx.client.cloudclient.TestLauncher.told;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_368;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.cloudclient.TestLauncher;
import standin.StandInInput;

class ClickableToastTest {
    private static final int ACCEPT = 88 + 29;
    private static final int REJECT = 152 + 29;

    /** Waits for the launcher's notification to show as a toast of {@code type}. */
    private static <T extends class_368> T toast(Class<T> type) {
        class_310 mc = class_310.method_1551();
        // The wait is labelled with the type name for its failure message; once a toast of that
        // type is shown, the first match is returned.
        until(type.getSimpleName(), () -> mc.method_1566().toasts().stream().anyMatch(type::isInstance));
        return mc.method_1566().toasts().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    /**
     * Clicks a toast's button: first what ToastManagerClickMixin does where the manager's entry draws the toast
     * (hand it the position it is drawn at: the right edge, below the toasts before it), then the
     * player's cursor there and the left press MouseHandlerToastMixin hands to the dispatcher.
     */
    private static void click(class_368 toast, int buttonX) {
        class_310 mc = class_310.method_1551();
        // y sums 32 pixels per unit from method_45072 for each toast shown before this one,
        // placing it below them.
        int y = 0;
        for (class_368 shown : mc.method_1566().toasts()) {
            if (shown == toast) {
                break;
            }
            y += shown.method_45072() * 32;
        }
        // x aligns the toast with the right edge, as described above.
        int x = mc.method_22683().method_4486() - toast.method_29049();
        ((ClickableToast) toast).dorneno$setScreenOrigin(x, y);
        // The cursor goes to the button's column, 42 pixels below the toast's top.
        StandInInput.moveTo(x + buttonX, y + 42);
        // A press of button 0 must be reported as handled, or the click never reached the toast.
        assertTrue(ToastClickDispatcher.onMouseButton(mc.field_1729, new class_11910(0, 0), 1));
    }

    @Test
    void friendRequestAndJoinRequestButtons() throws Exception {
        class_310 mc = TestLauncher.start();
        TestClient.joinWorld();
        mc.method_20539(false);

        post("/send-request?as=Jeb", "{\"username\": \"Player\"}");
        click(toast(FriendRequestToast.class), ACCEPT);
        until("Jeb befriended", () -> told("Jeb", "request-accepted"));

        post("/request-join?as=Steve", "{\"username\": \"Player\"}");
        click(toast(JoinRequestToast.class), REJECT);
        until("Steve denied", () -> told("Steve", "join-request-denied"));

        post("/request-join?as=Steve", "{\"username\": \"Player\"}");
        JoinRequestToast request = toast(JoinRequestToast.class);
        // A click at the toast's own 0, 0 hits no button and is not handled, so the toast stays to
        // be accepted.
        assertFalse(((ClickableToast) request).dorneno$handleClick(0, 0));
        click(request, ACCEPT);
        // Accepting publishes the running world: the notification must show it ready, with its
        // name, the loopback host and the port from method_3756.
        until("Steve let in", () -> has("/notifications?as=Steve",
                "\"ready\":true,\"world_name\":\"Test\",\"join_host\":\"127.0.0.1\",\"join_port\":" + mc.method_1576().method_3756()));
    }

    @Test
    void worldInviteAndAcceptedJoinRequestButtons() throws Exception {
        class_310 mc = TestLauncher.start();
        post("/invite-to-world?as=Alex", "{\"username\": \"Player\"}");
        click(toast(WorldInviteToast.class), REJECT);
        // After a rejection the inviter is still listed online with no pending invite.
        until("invite rejected", () -> has("/friends", "\"name\":\"Alex\",\"online\":true,\"has_invite\":false"));

        post("/invite-to-world?as=Alex", "{\"username\": \"Player\"}");
        click(toast(WorldInviteToast.class), ACCEPT);
        // Accepting the invite connects the client to the inviter's LAN address.
        until("joined Alex", () -> mc.method_1558() != null && "127.0.0.1:25571".equals(mc.method_1558().field_3761));

        mc.method_20539(false);
        // The player asks to join and the other user accepts; rejecting the resulting toast only
        // dismisses it.
        post("/request-join", "{\"username\": \"Steve\"}");
        post("/respond-join-request?as=Steve", "{\"username\": \"Player\", \"accept\": true}");
        click(toast(JoinRequestAcceptedToast.class), REJECT);
        until("accepted join dismissed", () -> has("/friends", "\"name\":\"Steve\",\"online\":true,\"has_invite\":false"));

        post("/request-join", "{\"username\": \"Steve\"}");
        post("/respond-join-request?as=Steve", "{\"username\": \"Player\", \"accept\": true}");
        JoinRequestAcceptedToast accepted = toast(JoinRequestAcceptedToast.class);
        // The accepting user opens LAN on port 25572 before the click, so accepting connects
        // there.
        post("/lan?as=Steve", "{\"port\": 25572, \"world_name\": \"Steve's World\"}");
        click(accepted, ACCEPT);
        until("joined Steve", () -> "127.0.0.1:25572".equals(mc.method_1558().field_3761));
        assertTrue(get("/friends").toString().contains("\"name\":\"Steve\",\"online\":true,\"has_invite\":false"));
    }
}
