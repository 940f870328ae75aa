package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import standin.StandInClient;

class CloudClientWorldTitleBridgeTest {
    @Test
    void worldTitleFileNamesTheJoinedWorldAndIsClearedOnLeaving() throws Exception {
        class_310 mc = TestClient.joinWorld();
        assertEquals("{\"WorldTitle\":\"Test\",\"Server\":false}", Files.readString(CloudClientWorldTitleBridge.path()));

        mc.disconnect();
        StandInClient.run(mc, 1);
        assertEquals("{\"WorldTitle\":\"\",\"Server\":false}", Files.readString(CloudClientWorldTitleBridge.path()));
    }
}
