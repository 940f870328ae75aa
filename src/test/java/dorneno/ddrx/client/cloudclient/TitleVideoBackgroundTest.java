/*
 * Plays a generated solid-colour video as the title-screen background given by the transfer file.
 * It checks the decoded texture's size and colour, then checks which screens draw it. Drawing must
 * stop when cloudClientVideoOnMenus is off, inside a world and after the client stops.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_310;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_442;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInWorld;

class TitleVideoBackgroundTest {
    @Test
    void titleScreenDrawsTheTransferFilesVideoUntilTheClientStops() throws Exception {
        TransferGame.clean();
        // 1600 by 120 pixels in colour C83C1E, written by TransferGame.video.
        Path video = TransferGame.video("title.mp4", 1600, 120, 0xC83C1E);
        class_310 mc = TransferGame.start("{\"background_video_path\": \"" + video + "\"}");
        // Up to 11 seconds for the loading overlay to finish; the dynamic texture must exist by
        // then, otherwise the overlay finished before a first frame.
        assertTrue(TransferGame.within(mc, 11_000, TransferGame::loadingOverlayFinishes));
        class_1043 texture = (class_1043) mc.method_1531().get(DorneNo.id("dynamic/cloudclient_title_video"));
        assertTrue(texture != null, "the loading overlay finished before the first frame");

        mc.method_1507(new class_442());
        assertTrue(TransferGame.within(mc, 5_000, () -> TransferGame.screenBackground(mc)));
        class_1011 image = texture.method_4525();
        // The 1600x120 source is expected as 1280x96, the same aspect ratio at 0.8 scale.
        assertEquals(1280, image.method_4307());
        assertEquals(96, image.method_4323());
        // The centre pixel is split into its red, green and blue bytes, each allowed to be off by
        // 6 for codec loss.
        int argb = image.method_61940(640, 48);
        assertEquals(0xC8, argb >> 16 & 0xFF, 6);
        assertEquals(0x3C, argb >> 8 & 0xFF, 6);
        assertEquals(0x1E, argb & 0xFF, 6);

        mc.method_1507(new class_429(null, mc.field_1690));
        // Turning the option off must stop the draw immediately; switching it back must bring the
        // video within five seconds.
        ConfigManager.get().cloudClientVideoOnMenus = false;
        assertFalse(TransferGame.screenBackground(mc));
        ConfigManager.get().cloudClientVideoOnMenus = true;
        assertTrue(TransferGame.within(mc, 5_000, () -> TransferGame.screenBackground(mc)));
        mc.joinWorld(StandInWorld.createServer(video.resolveSibling("saves/Test"), "Test"), null);
        // With a world joined, the screen class_433 must not draw the video.
        mc.method_1507(new class_433(true));
        assertFalse(TransferGame.screenBackground(mc));

        mc.disconnect();
        mc.method_1507(new class_442());
        // After stop, even the title screen must not draw it.
        mc.stop();
        assertFalse(TransferGame.screenBackground(mc));
    }
}
