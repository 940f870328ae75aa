/*
 * Exercises the friends screen against the test launcher in two scenarios: roster actions from the
 * menu, and world invites and join requests from inside a world. Input goes through StandInInput,
 * and each step waits on FriendsLauncherIPC.cachedStatus, the roster the screen polls, before
 * checking names or the launcher's told records. After each wait, roster runs three frames so the
 * screen has taken the new roster before the next click lands on its rows.
 */
package dorneno.ddrx.client.gui;

import static dorneno.ddrx.client.cloudclient.TestLauncher.get;
import static dorneno.ddrx.client.cloudclient.TestLauncher.has;
import static dorneno.ddrx.client.cloudclient.TestLauncher.post;
import static dorneno.ddrx.client.cloudclient.TestLauncher.told;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC.FriendEntry;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC.FriendsStatus;
import dorneno.ddrx.client.cloudclient.TestLauncher;
import standin.StandInClient;
import standin.StandInInput;
import standin.StandInInput.Keysym;

class FriendsScreenTest {
    /** Opens the friends screen the player's way: the overlay editor key, then its friends button. */
    private static void openFriends(class_310 mc) {
        StandInInput.tap(Keysym.SHIFT_R);
        // The click goes to the editor's friends button, so it has to wait until the editor is
        // current and has run two frames.
        until("overlay editor", () -> mc.field_1755 instanceof OverlayEditorScreen);
        StandInClient.run(mc, 2);
        StandInInput.click(335, 197);
        until("friends screen", () -> mc.field_1755 instanceof FriendsScreen);
    }

    /** Waits until the roster the screen polled matches, then lets the screen take it. */
    private static void roster(String what, Predicate<FriendsStatus> check) {
        // Polls the cached status rather than the drawn screen, so the predicate sees the same
        // data the screen will draw.
        until(what, () -> check.test(FriendsLauncherIPC.cachedStatus()));
        StandInClient.run(class_310.method_1551(), 3);
    }

    private static List<String> names(Function<FriendsStatus, List<FriendEntry>> list) {
        // Reads the cached status again on each call, so it reflects the roster that the last
        // roster wait matched.
        return list.apply(FriendsLauncherIPC.cachedStatus()).stream().map(FriendEntry::displayName).toList();
    }

    private static FriendEntry alex(FriendsStatus s) {
        // Throws NoSuchElementException when no friend is named Alex.
        return s.friends().stream().filter(f -> f.displayName().equals("Alex")).findFirst().orElseThrow();
    }

    @Test
    void listAcceptBlockUnblockAddAndChat() throws Exception {
        class_310 mc = TestLauncher.start();
        openFriends(mc);
        // The seeded roster holds one incoming request, Notch's, which the next click accepts.
        roster("the seeded roster", s -> s.incomingRequests().size() == 1);
        assertTrue(TestClient.frameText().containsAll(List.of("Alex", "In singleplayer", "Steve", "Notch", "Herobrine")),
                String.valueOf(TestClient.frameText()));

        StandInInput.click(515, 254);
        roster("Notch accepted", s -> s.friends().size() == 3);
        // Accepting moves Notch into the friends list, which grows from two seeded friends to
        // three.
        assertEquals(List.of("Alex", "Notch", "Steve"), names(FriendsStatus::friends));
        assertTrue(told("Notch", "request-accepted"));

        StandInInput.click(535, 170);
        // Blocking Notch adds him to Herobrine, who is already blocked in the seed, making two
        // blocked entries.
        roster("Notch blocked", s -> s.blocked().size() == 2);
        assertEquals(List.of("Herobrine", "Notch"), names(FriendsStatus::blocked));

        StandInInput.click(566, 314);
        roster("Herobrine unblocked", s -> s.blocked().size() == 1);
        assertEquals(List.of("Notch"), names(FriendsStatus::blocked));

        StandInInput.click(100, 51);
        StandInInput.type("Jeb");
        // Return submits the name field; the next case submits with the button at the end of the
        // same row instead.
        StandInInput.tap(Keysym.RETURN);
        roster("request to Jeb", s -> !s.outgoingRequests().isEmpty());
        assertEquals(List.of("Jeb"), names(FriendsStatus::outgoingRequests));
        assertTrue(told("Jeb", "friend-request-received"));

        StandInInput.click(100, 51);
        StandInInput.type("Nobody");
        StandInInput.click(571, 51);
        // The service refuses an unknown name with HTTP 404, which the screen shows as an error
        // toast instead of adding a request.
        until("the refusal's toast", () -> TestClient.frameText().stream().anyMatch(s -> s.contains("HTTP 404")));
        assertTrue(TestClient.frameText().contains("CloudClient: IPC Error"), String.valueOf(TestClient.frameText()));

        StandInInput.click(586, 116);
        // No frames run after this click, so the switch to the chat screen has to happen within
        // the click itself.
        assertInstanceOf(FriendsChatScreen.class, mc.field_1755);
    }

    @Test
    void inviteRevokeRequestJoinAndAcceptInAWorld() throws Exception {
        class_310 mc = TestLauncher.start();
        TestClient.joinWorld();
        openFriends(mc);
        roster("the seeded roster", s -> s.friends().size() == 2);

        StandInInput.click(471, 116);
        roster("invite to Alex", s -> alex(s).hasOutgoingInvite());
        // The port read from the client must match the one /lan reports, along with the world name
        // Test, and Alex's notifications must carry it as join_port.
        int port = mc.method_1576().method_3756();
        assertEquals(port, get("/lan").get("port").getAsInt());
        assertEquals("Test", get("/lan").get("world_name").getAsString());
        assertTrue(has("/notifications?as=Alex", "\"join_port\":" + port));

        // Clicking the same row button while the invite is out revokes it, and Alex is told.
        StandInInput.click(474, 116);
        roster("invite revoked", s -> !alex(s).hasOutgoingInvite());
        assertTrue(told("Alex", "world-invite-cancelled"));

        StandInInput.click(471, 116);
        roster("invited again", s -> alex(s).hasOutgoingInvite());
        assertTrue(told("Alex", "world-invite"));

        // The presence post makes Steve joinable; the check reads the second friend, so it relies
        // on Steve sitting at index 1 after Alex.
        post("/presence?as=Steve", "{\"state\": \"singleplayer\", \"joinable\": true}");
        roster("Steve joinable", s -> s.friends().get(1).isJoinable());
        // Steve's join button sends a join request, which the launcher records as told to Steve.
        StandInInput.click(397, 170);
        until("Steve asked", () -> told("Steve", "join-request"));

        post("/invite-to-world?as=Alex", "{\"username\": \"Player\"}");
        roster("Alex's invite", s -> alex(s).hasInvite());
        // With an invite from Alex pending, the button at the invite's position now joins Alex's
        // world.
        StandInInput.click(471, 116);
        until("joined Alex", () -> mc.method_1558() != null && "127.0.0.1:25571".equals(mc.method_1558().field_3761));
    }
}
