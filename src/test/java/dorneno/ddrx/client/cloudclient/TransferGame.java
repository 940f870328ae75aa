package dorneno.ddrx.client.cloudclient;

import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.bytedeco.ffmpeg.global.avcodec;
import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.Frame;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.cloudclient.CloudClientTransfer;
import standin.StandInClient;

/** Starts the stand-in client like TestClient, but with a CloudClient transfer file (and video) already in the fresh game dir. */
final class TransferGame {
    private TransferGame() {
    }

    /** Empties the game dir. */
    static Path clean() throws Exception {
        Path dir = FabricLoader.getInstance().getGameDir();
        if (Files.exists(dir)) {
            try (Stream<Path> walk = Files.walk(dir)) {
                // Reverse order deletes children before their parent directories. The game dir
                // itself is kept.
                for (Path p : walk.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(dir)).toList()) {
                    Files.delete(p);
                }
            }
        }
        return Files.createDirectories(dir);
    }

    /** Writes the transfer file into the game dir and starts the client with the mod. */
    static class_310 start(String transferJson) throws Exception {
        Files.createDirectories(CloudClientTransfer.directory());
        Files.writeString(CloudClientTransfer.path(), transferJson);
        // Each start gets a fresh free port for the mod's IPC.
        System.setProperty("cloudClient.modIpcPort", String.valueOf(TestClient.freePort()));
        return StandInClient.start();
    }

    /** Writes a short MPEG-4 video of one solid colour (0xRRGGBB) into the game dir. */
    static Path video(String name, int width, int height, int rgb) throws Exception {
        Path file = FabricLoader.getInstance().getGameDir().resolve(name);
        // The frame uses 8-bit samples with 3 channels.
        Frame frame = new Frame(width, height, Frame.DEPTH_UBYTE, 3);
        ByteBuffer pixels = (ByteBuffer) frame.image[0];
        // Bytes are written blue, green, red to match AV_PIX_FMT_BGR24. For example, 0xC83C1E
        // becomes 1E 3C C8. Any tail shorter than 3 bytes is left as it is.
        while (pixels.remaining() >= 3) {
            pixels.put((byte) rgb).put((byte) (rgb >> 8)).put((byte) (rgb >> 16));
        }
        // An audio channel count of 0 makes the file video only.
        try (FFmpegFrameRecorder recorder = new FFmpegFrameRecorder(file.toFile(), width, height, 0)) {
            recorder.setVideoCodec(avcodec.AV_CODEC_ID_MPEG4);
            recorder.setFrameRate(10);
            recorder.start();
            // Five frames at 10 fps give half a second of video.
            for (int i = 0; i < 5; i++) {
                recorder.record(frame, avutil.AV_PIX_FMT_BGR24);
            }
        }
        return file;
    }

    /** One loading-overlay frame as LoadingOverlayTitleVideoMixin hooks it: pump at render, then the finish check. */
    static boolean loadingOverlayFinishes() {
        TitleVideoBackground.pump();
        return TitleVideoBackground.isReadyForLoadingComplete();
    }

    /** The open screen's panorama background as ScreenTitleVideoMixin hooks it; true when the video was drawn. */
    static boolean screenBackground(class_310 mc) {
        class_437 self = mc.field_1755;
        // Playback is ticked whether or not the screen shows the video, as in the mixin. Only
        // drawing depends on shouldShowOn.
        if (!TitleVideoBackground.shouldShowOn(self)) {
            TitleVideoBackground.tickPlaybackForScreen(self);
            return false;
        }
        TitleVideoBackground.tickPlaybackForScreen(self);
        return TitleVideoBackground.draw(new class_332(self.field_22789, self.field_22790), self.field_22789, self.field_22790);
    }

    /** Runs ticks and frames at about 50 fps, each followed by {@code frame}, until it holds or {@code millis} pass. */
    static boolean within(class_310 mc, long millis, BooleanSupplier frame) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            StandInClient.run(mc, 1);
            if (frame.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
