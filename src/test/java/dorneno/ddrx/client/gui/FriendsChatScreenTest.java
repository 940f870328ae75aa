/*
 * Drives FriendsChatScreen through fixed screen coordinates and typed keys, then checks the test
 * launcher's records after each action. The actions are sending, editing, replying, creating a
 * group, forwarding, deleting, a friend request, accepting a world invite and a join request,
 * unfriending and blocking. Each step works on the state left by the one before it, so the
 * coordinates and expected histories hold only in this order. Changes made on the launcher side
 * are awaited with until, and new bubbles get extra frames through shows before the next click.
 */
package dorneno.ddrx.client.gui;

import static dorneno.ddrx.client.cloudclient.TestLauncher.get;
import static dorneno.ddrx.client.cloudclient.TestLauncher.has;
import static dorneno.ddrx.client.cloudclient.TestLauncher.history;
import static dorneno.ddrx.client.cloudclient.TestLauncher.post;
import static dorneno.ddrx.client.cloudclient.TestLauncher.told;
import static dorneno.ddrx.client.cloudclient.TestLauncher.until;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.cloudclient.TestLauncher;
import standin.StandInClient;
import standin.StandInInput;
import standin.StandInInput.Keysym;

class FriendsChatScreenTest {
    /** Waits until the chat draws {@code text}, then lets new bubbles finish sliding in. */
    private static void shows(class_310 mc, String text) throws InterruptedException {
        until(text, () -> TestClient.frameText().contains(text));
        // Six runs with 50 ms pauses, roughly 300 ms, so later clicks land on bubbles that have
        // stopped moving.
        for (int i = 0; i < 6; i++) {
            StandInClient.run(mc, 1);
            Thread.sleep(50);
        }
    }

    @Test
    void messagesGroupsFriendsAndInvitesFromTheChat() throws Exception {
        // The chat opens on the seeded conversation, whose first message is awaited before any
        // input is sent.
        class_310 mc = TestLauncher.start();
        mc.method_1507(new FriendsChatScreen(null));
        shows(mc, "hey, want to play?");

        StandInInput.click(200, 334);
        StandInInput.type("hello Alex, ready to play?");
        StandInInput.tap(Keysym.RETURN);
        shows(mc, "hello Alex, ready to play?");

        // These two clicks start an edit of the sent message, shown by the check below, which
        // finds the same text with the typed "!" appended.
        StandInInput.click(500, 124);
        StandInInput.click(540, 145);
        StandInInput.type("!");
        StandInInput.tap(Keysym.RETURN);
        until("the edit", () -> history("c-alex").contains("Player: hello Alex, ready to play?!"));

        // This selects a reply to the first message, so the sent text becomes a quote line "> "
        // plus that message and a trailing newline.
        StandInInput.click(180, 90);
        StandInInput.click(165, 117);
        StandInInput.tap(Keysym.RETURN);
        until("the reply", () -> history("c-alex").size() == 3);
        // Three entries: the friend's message, the edited message, and the quoting reply.
        assertEquals(List.of("Alex: hey, want to play?", "Player: hello Alex, ready to play?!", "Player: > Alex: hey, want to play?\n"),
                history("c-alex"));
        shows(mc, "hello Alex, ready to play?!");

        StandInInput.click(113, 50);
        StandInInput.type("Team");
        StandInInput.click(281, 209);
        until("the group", () -> has("/chat/conversations?as=Alex", "\"is_group\":true,\"title\":\"Team\""));
        // Takes index 1 of that user's conversation list as the new group, which relies on the
        // launcher's ordering putting the group second.
        String team = get("/chat/conversations?as=Alex").getAsJsonArray("conversations").get(1).getAsJsonObject().get("id").getAsString();

        StandInInput.click(70, 83);
        shows(mc, "hello Alex, ready to play?!");
        StandInInput.click(180, 90);
        // Steve's placeholder row sorts before Team but has no conversation to forward to
        StandInInput.click(200, 117);
        until("the forward", () -> history(team).equals(List.of("Player: hey, want to play?")));

        // Deletes the edited message, so only the first message and the reply remain.
        StandInInput.click(400, 290);
        StandInInput.click(500, 124);
        StandInInput.click(574, 145);
        until("the delete", () -> history("c-alex").size() == 2);
        assertEquals(List.of("Alex: hey, want to play?", "Player: > Alex: hey, want to play?\n"), history("c-alex"));

        StandInInput.click(93, 50);
        StandInInput.type("Jeb");
        StandInInput.click(281, 204);
        // told checks that the named user received a notification of the given type.
        until("Jeb asked", () -> told("Jeb", "friend-request-received"));

        post("/invite-to-world?as=Alex", "{\"username\": \"Player\"}");
        shows(mc, "Beitreten");
        StandInInput.click(190, 174);
        until("joined Alex", () -> mc.method_1558() != null && "127.0.0.1:25571".equals(mc.method_1558().field_3761));

        // The screen is opened again before the join request so that its Hinzufügen button can be
        // clicked.
        mc.method_1507(new FriendsChatScreen(null));
        post("/request-join?as=Alex", "{\"username\": \"Player\"}");
        shows(mc, "Hinzufügen");
        StandInInput.click(190, 224);
        until("Alex let in", () -> told("Alex", "join-request-accepted"));

        // Switches to the second conversation and sends a message, then the header menu's first
        // entry removes that friend from /friends.
        StandInInput.click(70, 125);
        StandInInput.click(200, 334);
        StandInInput.type("hi Steve");
        StandInInput.tap(Keysym.RETURN);
        shows(mc, "hi Steve");
        StandInInput.click(610, 52);
        StandInInput.click(580, 73);
        until("Steve unfriended", () -> !has("/friends", "Steve"));

        StandInInput.click(70, 83);
        StandInInput.click(610, 52);
        StandInInput.click(580, 90);
        // An empty friends array plus the name read from blocked shows that the remaining friend
        // was moved, not just dropped.
        until("Alex blocked", () -> has("/friends", "\"friends\":[],"));
        assertEquals("Alex", get("/friends").getAsJsonArray("blocked").get(0).getAsJsonObject().get("name").getAsString());
    }
}
