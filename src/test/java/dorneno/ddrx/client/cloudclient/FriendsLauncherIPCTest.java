/*
 * Feeds FriendsLauncherIPC.parseStatus several roster shapes: a bare array, an object with named
 * lists, and broken input. It checks the FriendEntry and FriendsStatus values built from each,
 * through a helper that reduces entries to their display names.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC.FriendEntry;
import dorneno.ddrx.client.cloudclient.FriendsLauncherIPC.FriendsStatus;

class FriendsLauncherIPCTest {
    private static List<String> names(List<FriendEntry> entries) {
        return entries.stream().map(FriendEntry::displayName).toList();
    }

    @Test
    void acceptsTheLaunchersRosterShapes() {
        FriendsStatus bare = FriendsLauncherIPC.parseStatus("[\"Zed\", {\"username\": \" amy \", \"is_online\": 1}, null, \"\"]");
        // The bare array expects " amy " trimmed, the null and empty entries dropped, and amy
        // ordered before Zed even though Zed comes first in the input.
        assertEquals(List.of("amy", "Zed"), names(bare.friends()));

        FriendsStatus status = FriendsLauncherIPC.parseStatus("""
                {"friends": [
                   {"display_name": "Bo", "online": "offline", "invite_ready": "true", "hasOutgoingInvite": 1},
                   {"name": "Cy", "online": true, "can_join": false, "presence": {"state": "together", "joinable": true, "party_size": 3}},
                   {"id": "no name"}],
                 "incoming_requests": ["In"], "pending_outgoing": [{"player": "Out"}], "blocked": {"not": "a list"}}""");
        // The entry with only an id is dropped; Cy, marked online, is expected ahead of Bo, whose
        // online value is a string.
        assertEquals(List.of("Cy", "Bo"), names(status.friends()));
        FriendEntry cy = status.friends().get(0);
        FriendEntry bo = status.friends().get(1);
        // Bo's string "offline" must read as not online, while the string "true" and the number 1
        // under the invite keys count as set.
        assertEquals(List.of(false, true, true), List.of(bo.online, bo.hasInvite(), bo.hasOutgoingInvite()));
        // Cy's joinable is false from can_join, yet isJoinable() is true, matching the presence
        // object's joinable flag; presenceLabel turns state together with party_size 3 into this
        // text.
        assertEquals(List.of(false, true, "Playing together with 3 players"), List.of(cy.joinable, cy.isJoinable(), cy.presenceLabel()));
        assertEquals(List.of("In", "Out"), List.of(names(status.incomingRequests()).get(0), names(status.outgoingRequests()).get(0)));
        // A blocked value that is an object rather than a list yields an empty list.
        assertEquals(List.of(), status.blocked());
        FriendEntry dee = FriendsLauncherIPC.parseStatus("{\"friends\": [{\"name\": \"Dee\", \"online\": 1, \"joinable\": 0}]}").friends().get(0);
        // The numbers 1 and 0 read as true and false for online and joinable.
        assertEquals(List.of("Dee", true, false), List.of(dee.displayName(), dee.online, dee.joinable));
        // Unparsable input gives an empty status rather than an exception.
        assertEquals(true, FriendsLauncherIPC.parseStatus("{not json").isEmpty());
    }
}
