/*
 * Starts the client with a transfer file whose video path is missing, and later with one pointing
 * at a file that holds text. It checks that the loading overlay still finishes and that the title
 * screen never draws a video.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_442;

import dorneno.ddrx.cloudclient.CloudClientTransfer;

class TitleVideoMissingTest {
    @Test
    void missingOrBrokenVideoLeavesTheTitleScreenWithoutVideoAndLoadingFinishes() throws Exception {
        Path broken = TransferGame.clean().resolve("broken.mp4");
        Files.writeString(broken, "not a video");
        // gone.mp4 is never created, so the path points at a missing file.
        class_310 mc = TransferGame.start("{\"background_video_path\": \"" + broken.resolveSibling("gone.mp4") + "\"}");
        assertTrue(TransferGame.loadingOverlayFinishes());
        mc.method_1507(new class_442());
        // 500 ms of frames must pass without a video being drawn.
        assertFalse(TransferGame.within(mc, 500, () -> TransferGame.screenBackground(mc)));

        // The transfer file is rewritten while the client runs, now naming the text file; loading
        // must still finish within 14 seconds.
        Files.writeString(CloudClientTransfer.path(), "{\"background_video_path\": \"" + broken + "\"}");
        assertTrue(TransferGame.within(mc, 14_000, TransferGame::loadingOverlayFinishes));
        assertFalse(TransferGame.within(mc, 500, () -> TransferGame.screenBackground(mc)));
    }
}
