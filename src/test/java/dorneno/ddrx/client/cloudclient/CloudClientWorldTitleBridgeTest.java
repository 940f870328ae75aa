/*
 * Checks the JSON at CloudClientWorldTitleBridge.path() over a world's life. After joining, it
 * must name world Test with Server false, and it must keep that content after method_3763 runs
 * with port 25581. Once the client disconnects, WorldTitle must be empty.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1934;
import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import standin.StandInClient;

class CloudClientWorldTitleBridgeTest {
    @Test
    void worldTitleFileNamesTheJoinedWorldEvenOpenToLanAndIsClearedOnLeaving() throws Exception {
        class_310 mc = TestClient.joinWorld();
        assertEquals("{\"WorldTitle\":\"Test\",\"Server\":false}", Files.readString(CloudClientWorldTitleBridge.path()));
        mc.method_1576().method_3763(class_1934.field_9215, false, 25581);
        // The file is read only after 25 ticks and frames, so a rewrite caused during them would
        // show in the next assertion.
        StandInClient.run(mc, 25);
        assertEquals("{\"WorldTitle\":\"Test\",\"Server\":false}", Files.readString(CloudClientWorldTitleBridge.path()));

        mc.disconnect();
        // One run after disconnecting must be enough for the file to be rewritten.
        StandInClient.run(mc, 1);
        assertEquals("{\"WorldTitle\":\"\",\"Server\":false}", Files.readString(CloudClientWorldTitleBridge.path()));
    }
}
