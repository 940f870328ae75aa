/*
 * Tests the /dorneno-waypoint client command and the death waypoint. The `chat` helper types a
 * line into the real chat screen the way a player would, and `chatLines` reads back everything in
 * chat. Typing the command opens the waypoint editor with its coordinate fields filled in, while
 * bad input opens nothing. The second test dies twice, far apart, and checks that only the last
 * death is kept. It then follows the death message's link to the editor, and checks that walking
 * back near the death point removes the waypoint.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_408;

import dorneno.ddrx.client.gui.WaypointEditorScreen;
import standin.StandInClient;
import standin.StandInInput;

class NavigationServiceTest {
    private static List<String> editorFields() {
        return NavTest.widgets(class_342.class).stream().map(class_342::method_1882).toList();
    }

    private static void chat(String line) {
        // 't' has to open the chat screen before the line is typed, and the assertion below checks
        // that it did.
        StandInInput.tap('t');
        StandInClient.run(class_310.method_1551(), 1);
        assertInstanceOf(class_408.class, class_310.method_1551().field_1755);
        StandInInput.type(line);
        StandInInput.tap(StandInInput.Keysym.RETURN);
        // Two ticks so the command runs and any screen it opens is shown.
        StandInClient.run(class_310.method_1551(), 2);
    }

    private static List<String> chatLines(class_310 mc) {
        return mc.field_1705.method_1743().dorneno$getAllMessages().stream().map(m -> m.comp_893().getString()).toList();
    }

    @Test
    void theWaypointCommandTypedInChatOpensTheEditorFilledIn() throws Exception {
        class_310 mc = NavTest.joinSave("Chat");
        chat("/dorneno-waypoint 120 70 -45.5 minecraft:the_end");
        assertInstanceOf(WaypointEditorScreen.class, mc.field_1755);
        // Fields 1 to 4 hold the dimension and the x, y and z coordinates, written as doubles.
        assertEquals(List.of("minecraft:the_end", "120.0", "70.0", "-45.5"), editorFields().subList(1, 5));
        mc.method_1507(null);

        // Past the command's bounds: a syntax error in chat. A dimension the store refuses: nothing opens.
        int lines = chatLines(mc).size();
        chat("/dorneno-waypoint 30000001 70 0 minecraft:overworld");
        assertNull(mc.field_1755);
        // The syntax error adds exactly one chat line.
        assertEquals(lines + 1, chatLines(mc).size());
        // Runs the command directly, without chat; "Overworld" is not a namespaced dimension id.
        ClientCommandManager.executeCommand("dorneno-waypoint 1 2 3 Overworld");
        StandInClient.run(mc, 1);
        assertNull(mc.field_1755);
    }

    @Test
    void dyingLeavesOneLastDeathWaypointAndAChatLinkWhichWalkingBackRemoves() throws Exception {
        class_310 mc = NavTest.joinSave("Death");
        // Each pass dies at one spot and then returns to the origin, over 40 blocks from either
        // death spot, so the waypoint survives the walk back.
        for (double[] at : new double[][] {{30.5, 30.5}, {-40.5, 10.5}}) {
            mc.field_1724.teleport(at[0], 64, at[1]);
            mc.field_1724.health = 0;
            StandInClient.run(mc, 1);
            mc.field_1724.health = 20;
            mc.field_1724.teleport(0.5, 64, 0.5);
            StandInClient.run(mc, 1);
        }
        List<Waypoint> deaths = WaypointStore.all();
        // The second death replaced the first, leaving one waypoint.
        assertEquals(1, deaths.size());
        // The death at (-40.5, 10.5) is floored to block coordinates -41 and 10.
        assertEquals("Last death -41.0 64.0 10.0", deaths.get(0).name + " " + deaths.get(0).x + " " + deaths.get(0).y + " " + deaths.get(0).z);

        class_2561 line = mc.field_1705.method_1743().dorneno$getAllMessages().get(0).comp_893();
        assertEquals("Death: -41 / 64 / 10  [Create Waypoint]", line.getString());
        // Walks the message's styled parts and returns the click command of the "[Create
        // Waypoint]" part.
        String command = line.method_27658((class_2583 style, String part) -> part.equals("[Create Waypoint]")
                ? Optional.of(((class_2558.class_10609) style.method_10970()).command()) : Optional.<String>empty(), class_2583.field_24360).orElseThrow();
        assertEquals("/dorneno-waypoint -41 64 10 minecraft:overworld", command);
        // The leading slash is dropped, since executeCommand takes the command without it.
        ClientCommandManager.executeCommand(command.substring(1));
        StandInClient.run(mc, 1);
        assertEquals(List.of("-41.0", "64.0", "10.0"), editorFields().subList(2, 5));
        mc.method_1507(null);

        // About 11 blocks from (-41, 10), inside the default removal radius of 15 shown in the
        // waypoint settings test.
        mc.field_1724.teleport(-30.5, 64, 12.5);
        StandInClient.run(mc, 1);
        assertTrue(WaypointStore.all().isEmpty());
    }
}
