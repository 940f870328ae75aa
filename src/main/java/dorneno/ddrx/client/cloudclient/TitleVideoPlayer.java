package dorneno.ddrx.client.cloudclient;

import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;

import org.bytedeco.ffmpeg.global.avutil;
import org.bytedeco.javacv.FFmpegFrameGrabber;
import org.bytedeco.javacv.Frame;

import dorneno.ddrx.DorneNo;

/**
 * Decodes a video with JavaCV (FFmpeg) on a background thread and uploads each
 * frame into a single <b>long-lived</b> dynamic texture that is bound once
 * to a dedicated {@link #TEXTURE_ID} and drawn every render with one {@code blit}.
 *
 * <ul>
 *   <li><b>Background decode</b> — FFmpeg demux/decode never runs on the render thread.</li>
 *   <li><b>Frame pacing</b> — the decoder sleeps for the rest of each frame interval and
 *       keeps at most one pending frame for the render thread.</li>
 * </ul>
 *
 * <p><b>Performance</b>: each uploaded frame is written into the reusable image
 * held by the texture (via {@code method_4525}) — no per-frame image allocation.
 * The decoded frame width is capped at a fixed maximum so conversion and upload cost
 * do not scale with the source-video resolution.
 */
@Environment(EnvType.CLIENT)
public final class TitleVideoPlayer implements AutoCloseable {
    private static final class_2960 TEXTURE_ID = DorneNo.id("dynamic/cloudclient_title_video");

    /** Decode frames at no more than this width (height scaled to preserve aspect). */
    private static final int MAX_DECODE_WIDTH = 1280;

    private final Path videoPath;
    private final AtomicBoolean running = new AtomicBoolean(true);
    /** While true, the decode thread idles and drops any pending frame. */
    private final AtomicBoolean paused = new AtomicBoolean(false);
    /** Single-frame hand-off between decode and render threads (volatile swap via AtomicReference). */
    private final AtomicReference<RawFrame> pending = new AtomicReference<>();
    private final Thread decoderThread;

    /** The one long-lived dynamic texture, created on first upload and bound to {@link #TEXTURE_ID}. */
    private class_1043 texture;
    private int textureWidth;
    private int textureHeight;
    private volatile boolean failed;
    /** Decode-thread buffer for packed BGR bytes; handed off with each frame. */
    private byte[] decodeScratch;

    public TitleVideoPlayer(Path videoPath) {
        this.videoPath = videoPath;
        this.decoderThread = new Thread(this::decodeLoop, "DorneNo-TitleVideo");
        this.decoderThread.setDaemon(true);
        this.decoderThread.start();
    }

    public Path path() {
        return videoPath;
    }

    public boolean isFailed() {
        return failed;
    }

    public boolean hasTexture() {
        return texture != null && textureWidth > 0 && textureHeight > 0 && !failed;
    }

    /** Pauses or resumes decoding. */
    public void setPaused(boolean value) {
        paused.set(value);
    }

    public boolean isPaused() {
        return paused.get();
    }

    /** Uploads the pending decoded frame, if any. */
    public void pumpUpload() {
        if (failed) return;
        RawFrame next = pending.getAndSet(null);
        if (next != null) {
            upload(next);
        }
    }

    /** Render the current frame over {@code screenWidth}×{@code screenHeight} (cover / crop — fills the screen). */
    public boolean render(class_332 gfx, int screenWidth, int screenHeight) {
        if (failed) return false;
        pumpUpload();
        if (!hasTexture()) return false;

        drawCover(gfx, screenWidth, screenHeight);
        return true;
    }

    /** Scale to fill the whole screen and center-crop overflow. */
    private void drawCover(class_332 gfx, int screenWidth, int screenHeight) {
        float videoAspect = (float) textureWidth / (float) textureHeight;
        float screenAspect = (float) screenWidth / (float) screenHeight;

        int drawW;
        int drawH;
        int drawX;
        int drawY;
        if (screenAspect > videoAspect) {
            drawW = screenWidth;
            drawH = Math.max(1, Math.round(screenWidth / videoAspect));
            drawX = 0;
            drawY = (screenHeight - drawH) / 2;
        } else {
            drawH = screenHeight;
            drawW = Math.max(1, Math.round(screenHeight * videoAspect));
            drawY = 0;
            drawX = (screenWidth - drawW) / 2;
        }

        gfx.method_44379(0, 0, screenWidth, screenHeight);
        gfx.method_25302(class_10799.field_56883, TEXTURE_ID, drawX, drawY, 0f, 0f,
                drawW, drawH, textureWidth, textureHeight, textureWidth, textureHeight);
        gfx.method_44380();
    }

    // ---- upload (render thread) ----

    private void upload(RawFrame frame) {
        class_310 client = class_310.method_1551();
        if (client == null) return;
        try {
            // (Re)create the long-lived texture when the frame size changes.
            if (texture == null || textureWidth != frame.width || textureHeight != frame.height) {
                if (texture != null) {
                    client.method_1531().method_4615(TEXTURE_ID);
                    texture = null;
                }
                class_1011 image = new class_1011(class_1011.class_1012.field_4997,
                        frame.width, frame.height, /*useStb*/ false);
                writeAbgr(image, frame);
                texture = new class_1043(() -> "DorneNo CloudClient title video", image);
                client.method_1531().method_4616(TEXTURE_ID, texture);
                textureWidth = frame.width;
                textureHeight = frame.height;
                return;
            }

            // Reuse the existing image in place (no allocation) and re-upload to the GPU.
            class_1011 image = texture.method_4525();
            if (image == null) return;
            writeAbgr(image, frame);
            texture.method_4524();
        } catch (Exception e) {
            DorneNo.LOGGER.error("[DorneNo] Failed to upload title video frame", e);
            failed = true;
        }
    }

    /** Fill {@code out} from the frame's packed BGR bytes (ABGR int = 0xFF_BB_GG_RR), one pixel at a time. */
    private static void writeAbgr(class_1011 out, RawFrame frame) {
        byte[] bgr = frame.bgr;
        int p = 0;
        for (int y = 0; y < frame.height; y++) {
            for (int x = 0; x < frame.width; x++) {
                int b = bgr[p++] & 0xFF;
                int g = bgr[p++] & 0xFF;
                int r = bgr[p++] & 0xFF;
                out.method_4305(x, y, 0xFF000000 | (b << 16) | (g << 8) | r);
            }
        }
    }

    // ---- decode (background thread) ----

    private void decodeLoop() {
        FFmpegFrameGrabber grabber = null;
        try {
            grabber = new FFmpegFrameGrabber(videoPath.toFile());
            grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
            grabber.setAudioChannels(0);
            grabber.start();

            // Cap the decoded size: high-res sources dominate per-frame work otherwise.
            int srcW = grabber.getImageWidth();
            int srcH = grabber.getImageHeight();
            if (srcW > MAX_DECODE_WIDTH && srcW > 0 && srcH > 0) {
                int scaledH = Math.max(1, (int) Math.round(srcH * ((double) MAX_DECODE_WIDTH / srcW)));
                grabber.stop();
                grabber.release();
                grabber = new FFmpegFrameGrabber(videoPath.toFile());
                grabber.setPixelFormat(avutil.AV_PIX_FMT_BGR24);
                grabber.setAudioChannels(0);
                grabber.setImageWidth(MAX_DECODE_WIDTH);
                grabber.setImageHeight(scaledH);
                grabber.start();
            }

            double frameRate = grabber.getFrameRate();
            if (frameRate <= 1.0 || Double.isNaN(frameRate)) frameRate = 30.0;
            long frameIntervalNs = (long) (1_000_000_000L / frameRate);

            DorneNo.LOGGER.info("[DorneNo] Title video decoder started: {} ({}x{} @ {} fps)",
                    videoPath, grabber.getImageWidth(), grabber.getImageHeight(), frameRate);

            while (running.get()) {
                if (paused.get()) {
                    pending.set(null);
                    Thread.sleep(50L);
                    continue;
                }
                long started = System.nanoTime();
                Frame source = grabber.grabImage();
                if (source == null) {
                    // End of stream: loop back to the start.
                    grabber.setTimestamp(0);
                    continue;
                }
                if (source.image == null || source.image.length == 0 || !(source.image[0] instanceof ByteBuffer buffer)) {
                    continue;
                }
                // Render thread hasn't consumed the last frame — drop this one without
                // queueing extra copies and wait out the frame interval.
                if (pending.get() != null) {
                    long elapsedBusy = System.nanoTime() - started;
                    long sleepBusy = frameIntervalNs - elapsedBusy;
                    if (sleepBusy > 1_000_000L) {
                        Thread.sleep(sleepBusy / 1_000_000L, (int) (sleepBusy % 1_000_000L));
                    }
                    continue;
                }

                // Pack BGR tightly into the scratch buffer, handling source row stride.
                int width = source.imageWidth;
                int height = source.imageHeight;
                int stride = source.imageStride > 0 ? source.imageStride : width * 3;
                int needed = width * height * 3;
                if (decodeScratch == null || decodeScratch.length != needed) {
                    decodeScratch = new byte[needed];
                }
                buffer.position(0);
                if (stride == width * 3) {
                    buffer.get(decodeScratch);
                } else {
                    byte[] row = new byte[stride];
                    int dst = 0;
                    for (int y = 0; y < height; y++) {
                        buffer.get(row);
                        System.arraycopy(row, 0, decodeScratch, dst, width * 3);
                        dst += width * 3;
                    }
                }
                byte[] bgr = decodeScratch;
                decodeScratch = null; // hand off; a fresh scratch is allocated next loop if needed
                pending.set(new RawFrame(width, height, bgr));

                // Rate-limit this decode thread to roughly the video's frame rate.
                long elapsed = System.nanoTime() - started;
                long sleepNs = frameIntervalNs - elapsed;
                if (sleepNs > 1_000_000L) {
                    Thread.sleep(sleepNs / 1_000_000L, (int) (sleepNs % 1_000_000L));
                }
            }
        } catch (Throwable e) {
            if (!running.get() && e instanceof InterruptedException) return;
            failed = true;
            DorneNo.LOGGER.error("[DorneNo] Title video decoder failed for {}", videoPath, e);
        } finally {
            if (grabber != null) {
                try { grabber.stop(); } catch (Exception ignored) {}
                try { grabber.release(); } catch (Exception ignored) {}
            }
        }
    }

    @Override
    public void close() {
        running.set(false);
        decoderThread.interrupt();
        try {
            decoderThread.join(1500);
        } catch (InterruptedException ignored) {
            Thread.currentThread().interrupt();
        }
        class_310 client = class_310.method_1551();
        if (client != null && texture != null) {
            client.execute(() -> {
                client.method_1531().method_4615(TEXTURE_ID);
                texture = null;
            });
        }
        pending.set(null);
    }

    @Environment(EnvType.CLIENT)
    private record RawFrame(int width, int height, byte[] bgr) {
    }

}
