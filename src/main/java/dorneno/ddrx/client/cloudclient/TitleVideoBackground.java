package dorneno.ddrx.client.cloudclient;

import java.nio.file.Path;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_442;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;

/**
 * Runtime owner of the cloud-client title-screen video background.
 *
 * <ul>
 *   <li>{@code drawnThisPass} hint flag set by every draw pass.</li>
 *   <li>{@link #isReadyForLoadingComplete()} waits for the first decoded frame
 *       (with a {@value #READY_TIMEOUT_MS} ms safety timeout), using a path-keyed
 *       ready cache for warm starts.</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public final class TitleVideoBackground {

    /** Give decode/upload a generous but bounded window before loading may complete. */
    private static final long READY_TIMEOUT_MS = 12_000L;

    private static TitleVideoPlayer player;
    private static boolean stopped;
    private static Path activePath;
    private static long waitStartedMs = -1L;
    /** Hint flag: whether {@link #draw} reported a video frame this pass. */
    private static boolean drawnThisPass;

    private TitleVideoBackground() {}

    /**
     * Called early and opportunistically. Starts IO + decode immediately so
     * upload latency does not stack on scene transitions.
     */
    public static void warmup() {
        if (stopped) return;

        Path video = CloudClientBridge.backgroundVideoPath();
        if (video == null) {
            close();
            return;
        }
        ensurePlayer(video);
    }

    /** Keep decode/upload pumping even when the current screen is not the title. */
    public static void pump() {
        warmup();
        if (player != null) {
            player.pumpUpload();
        }
    }

    /**
     * Pause/resume playback based on whether the given screen should show the video.
     * Does not close or re-warm — warm playback survives screen transitions.
     */
    public static void tickPlaybackForScreen(class_437 screen) {
        if (player == null) return;
        if (shouldShowOn(screen)) {
            player.setPaused(false);
        } else {
            player.setPaused(true);
        }
    }

    /**
     * Whether the video should be displayed on the given screen: always on the
     * title screen, on other menus only outside a world and when enabled in config.
     */
    public static boolean shouldShowOn(class_437 screen) {
        if (screen == null) return false;
        if (CloudClientBridge.backgroundVideoPath() == null) return false;
        if (screen instanceof class_442) return true;
        class_310 mc = class_310.method_1551();
        if (mc != null && mc.field_1687 != null) return false; // in-game
        return ConfigManager.get().cloudClientVideoOnMenus;
    }

    /**
     * Hint flag: the most recent {@link #draw} call actually painted a frame.
     */
    public static boolean wasDrawnThisPass() {
        return drawnThisPass;
    }

    /**
     * Loading readiness gate. Waits for the decoder to produce at least one
     * uploaded frame so vanilla cannot reveal the title screen mid-preroll.
     *
     * Warm-start optimization: if the same absolute video path has already
     * been proven ready once, loading can clear immediately while the player
     * lazily warms in the background.
     */
    public static boolean isReadyForLoadingComplete() {
        if (stopped) return true;

        Path video = CloudClientBridge.backgroundVideoPath();
        if (video == null) {
            // No video configured: drop any running player.
            close();
            return true;
        }

        String pathKey = pathKey(video);
        if (isKnownReadyPath(pathKey)) {
            ensurePlayer(video);
            if (player != null) {
                player.setPaused(false);
                player.pumpUpload();
                if (player.hasTexture()) {
                    rememberReadyPath(pathKey);
                }
            }
            return true;
        }

        ensurePlayer(video);
        if (player == null) return true;

        player.setPaused(false);
        if (player.isFailed()) return true;
        player.pumpUpload();
        if (player.hasTexture()) {
            rememberReadyPath(pathKey);
            waitStartedMs = -1L;
            return true;
        }

        long now = System.currentTimeMillis();
        if (waitStartedMs < 0L) waitStartedMs = now;
        if (now - waitStartedMs >= READY_TIMEOUT_MS) {
            DorneNo.LOGGER.warn("[DorneNo] Title video not ready after {} ms, allowing loading to finish", READY_TIMEOUT_MS);
            return true;
        }
        return false;
    }

    /**
     * Draw the video over the given rect.
     *
     * @return true when this pass actually drew a video frame.
     */
    public static boolean draw(class_332 gfx, int screenWidth, int screenHeight) {
        if (stopped) {
            drawnThisPass = false;
            return false;
        }

        Path video = CloudClientBridge.backgroundVideoPath();
        if (video == null) {
            // No video configured any more: drop the player. Caller falls back to vanilla.
            close();
            drawnThisPass = false;
            return false;
        }

        try {
            ensurePlayer(video);
            if (player != null) {
                player.setPaused(false);
            }
            boolean drawn = player != null && player.render(gfx, screenWidth, screenHeight);
            if (drawn) {
                rememberReadyPath(pathKey(video));
                drawnThisPass = true;
            } else {
                drawnThisPass = false;
            }
            return drawn;
        } catch (Throwable t) {
            DorneNo.LOGGER.error("[DorneNo] Title video render failed, falling back to panorama", t);
            close();
            drawnThisPass = false;
            return false;
        }
    }

    public static void shutdown() {
        stopped = true;
        close();
    }

    public static void close() {
        if (player != null) {
            try {
                player.close();
            } catch (Exception e) {
                DorneNo.LOGGER.warn("[DorneNo] Failed to close title video player", e);
            }
            player = null;
        }
        activePath = null;
        waitStartedMs = -1L;
        drawnThisPass = false;
    }

    private static void ensurePlayer(Path video) {
        if (player != null && Objects.equals(activePath, video) && !player.isFailed()) {
            return;
        }

        // A retry of the same video keeps the wait started, so the ready timeout still runs out.
        long started = video.equals(activePath) && waitStartedMs >= 0L ? waitStartedMs : System.currentTimeMillis();
        close();
        activePath = video;
        waitStartedMs = started;
        player = new TitleVideoPlayer(video);
        DorneNo.LOGGER.info("[DorneNo] Title video warmup started: {}", video);
    }

    // ─── Ready-cache (per absolute-path warm-start shortcut) ──────────────

    private static String pathKey(Path video) {
        return video.toAbsolutePath().normalize().toString();
    }

    private static boolean isKnownReadyPath(String pathKey) {
        String saved = ConfigManager.get().cloudClientReadyVideoPath;
        return saved != null && !saved.isBlank() && saved.equals(pathKey);
    }

    private static void rememberReadyPath(String pathKey) {
        if (pathKey == null || pathKey.isBlank()) return;
        DorneNoConfig config = ConfigManager.get();
        if (pathKey.equals(config.cloudClientReadyVideoPath)) return;
        config.cloudClientReadyVideoPath = pathKey;
        ConfigManager.save();
    }
}
