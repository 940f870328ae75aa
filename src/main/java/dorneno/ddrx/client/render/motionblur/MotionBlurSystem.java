/*
 * Applies a camera-rotation motion blur once per frame. applyFrame checks its preconditions, turns
 * the yaw and pitch change since the previous call into a screen-space offset, and writes that
 * offset with the intensity into a 16-byte uniform buffer. It then copies the main target's colour
 * into a separate texture and draws a full-screen quad that samples that copy back into the main
 * target. Static fields keep the GPU resources, the previous angles and the previous timestamp
 * across frames. Any exception in the GPU work sets initFailed, which stops all later passes until
 * tryInit or reset clears it.
 */
package dorneno.ddrx.client.render.motionblur;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4184;
import net.minecraft.class_6367;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.liquidglass.FullscreenQuad;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassPrecompute;

/**
 * GPU motion blur: copies the current framebuffer and blurs it by camera rotation
 * in a full-screen pass.
 */
@Environment(EnvType.CLIENT)
public final class MotionBlurSystem {
    private static final String MODULE_ID = "motion_blur";
    private static final int DEFAULT_INTENSITY = 50;

    private static final int UBO_USAGE = 130;

    /**
     * Offset per degree of rotation at an exposure of 1; MAX_MOTION_UV is the bound passed to
     * method_15363 for each axis.
     */
    private static final float MOTION_SCALE = 0.0045f;
    private static final float MAX_MOTION_UV = 0.035f;

    /**
     * Both GPU resources are created only when a pass is about to draw and are released only by
     * invalidate; sceneCopyWidth and sceneCopyHeight record the size sceneCopy was last created or
     * resized to.
     */
    private static GpuBuffer configUbo;
    private static class_6367 sceneCopy;
    private static int sceneCopyWidth;
    private static int sceneCopyHeight;

    private static boolean initFailed;
    private static boolean loggedReady;
    /**
     * True once lastYaw and lastPitch hold a real previous sample; resetAngles clears it so the
     * first frame after a skip yields no blur rather than a jump measured from stale angles.
     */
    private static boolean anglesPrimed;
    private static float lastYaw;
    private static float lastPitch;
    /**
     * Zero means no frame has been timed yet, which gives dt = 0 on the first call.
     */
    private static long lastMotionNanos;

    private MotionBlurSystem() {
    }

    /**
     * Clears the failure latch and frees the GPU resources; they are recreated by the next
     * applyFrame that draws.
     */
    public static void tryInit() {
        initFailed = false;
        loggedReady = false;
        invalidate();
    }

    /**
     * Same as tryInit, but also discards the cached pipeline so it is rebuilt on the next draw.
     */
    public static void reset() {
        initFailed = false;
        loggedReady = false;
        invalidate();
        MotionBlurPipelines.reset();
    }

    public static boolean isSupported() {
        return !initFailed;
    }

    public static void applyFrame() {
        if (initFailed) {
            return;
        }

        class_310 mc = class_310.method_1551();
        // Each skip in this chain clears anglesPrimed, so the frame after the skip computes no
        // motion from an old angle.
        if (mc.field_1687 == null || mc.field_1724 == null || mc.field_1773 == null) {
            resetAngles();
            return;
        }
        if (mc.field_1755 != null) {
            resetAngles();
            return;
        }

        ModuleConfig cfg = ConfigManager.get().moduleConfig(MODULE_ID);
        if (!cfg.enabled) {
            resetAngles();
            return;
        }

        int intensity = Math.max(0, Math.min(100, cfg.extraInt("intensity", DEFAULT_INTENSITY)));
        if (intensity <= 0) {
            resetAngles();
            return;
        }

        class_276 main = mc.method_1522();
        // Unlike the checks above, this return leaves anglesPrimed and the stored angles
        // untouched.
        if (main == null
                || main.field_1482 <= 0
                || main.field_1481 <= 0
                || main.method_71639() == null) {
            return;
        }

        class_4184 camera = mc.field_1773.method_19418();
        float yaw = camera.method_19330();
        float pitch = camera.method_19329();

        float motionX = 0.0f;
        float motionY = 0.0f;
        long now = System.nanoTime();
        // Seconds since the previous call that reached this point, e.g. 16 666 667 ns gives dt ≈
        // 0.0167.
        float dt = lastMotionNanos == 0L ? 0.0f : (now - lastMotionNanos) / 1_000_000_000.0f;
        lastMotionNanos = now;

        // Only a time step strictly between 0 and 0.15 s produces motion; a first frame, an
        // unprimed frame or a longer gap leaves both offsets at zero.
        if (anglesPrimed && dt > 0.0f && dt < 0.15f) {
            float dYaw = class_3532.method_15393(yaw - lastYaw);
            float dPitch = pitch - lastPitch;
            // Exposure is relative to a 120 fps frame. At 60 fps, exposure = (1/120) / (1/60) =
            // 0.5, so a 2° yaw step gives -2 × 0.0045 × 0.5 = -0.0045 before method_15363. Above
            // 480 fps the ratio exceeds 4 and is held at 4.
            float exposure = Math.min(4.0f, (1.0f / 120.0f) / dt);
            // A change of more than 45° on either axis zeroes exposure, making both values passed
            // to method_15363 zero.
            if (Math.abs(dYaw) > 45.0f || Math.abs(dPitch) > 45.0f) {
                exposure = 0.0f;
            }
            motionX = class_3532.method_15363(
                    -dYaw * MOTION_SCALE * exposure,
                    -MAX_MOTION_UV,
                    MAX_MOTION_UV);
            motionY = class_3532.method_15363(
                    -dPitch * MOTION_SCALE * exposure,
                    -MAX_MOTION_UV,
                    MAX_MOTION_UV);
        }

        // Angles are stored even when nothing is drawn, so the next frame measures from this one.
        lastYaw = yaw;
        lastPitch = pitch;
        anglesPrimed = true;

        float strength = intensity / 100.0f;
        // Near-zero offsets on both axes skip all GPU work, so a still camera issues no pass.
        if (Math.abs(motionX) < 0.00001f && Math.abs(motionY) < 0.00001f) {
            return;
        }

        // The order is required: the buffer must exist before writeParams maps it, and the scene
        // copy must be taken before drawPass writes over the main target it was copied from.
        try {
            RenderSystem.assertOnRenderThread();
            ensureConfigUbo();
            writeParams(motionX, motionY, strength);

            GpuTextureView sceneView = captureScene(main);
            if (sceneView == null || configUbo == null) {
                return;
            }

            drawPass(main, sceneView);
            // Logs once per init cycle; tryInit and reset clear loggedReady.
            if (!loggedReady) {
                loggedReady = true;
                DorneNo.LOGGER.info(
                        "[DorneNo] Motion blur shader active ({}x{}, intensity={}%)",
                        main.field_1482,
                        main.field_1481,
                        intensity);
            }
        } catch (Exception e) {
            // Only the first failure logs and records diagnostics; after it, initFailed ends every
            // later call at the top of applyFrame.
            if (!initFailed) {
                initFailed = true;
                DorneNo.LOGGER.error("[DorneNo] Motion blur failed, disabling until reload", e);
                DiagnosticsLog.note(
                        "Motion Blur deactivated – GPU pass failed ("
                                + RenderBackendProbe.describe()
                                + ")");
            }
            // The failure also unprimes the angles, so a later successful pass starts from a fresh
            // sample.
            resetAngles();
        }
    }

    /**
     * Recreates the buffer when it is missing or closed; 16 bytes is exactly the four floats
     * writeParams packs.
     */
    private static void ensureConfigUbo() {
        if (configUbo != null && !configUbo.isClosed()) {
            return;
        }
        configUbo =
                RenderSystem.getDevice()
                        .createBuffer(() -> "dorneno MotionBlurConfig", UBO_USAGE, 16L);
    }

    /**
     * The blur pass renders into main's colour view, so the shader samples a separate copy made
     * here instead of the texture being drawn to. Returns null when either side has no usable
     * texture or view, and applyFrame then skips the pass.
     */
    private static GpuTextureView captureScene(class_276 main) {
        int width = main.field_1482;
        int height = main.field_1481;
        GpuTexture src = main.method_30277();
        if (width <= 0 || height <= 0 || src == null || main.method_71639() == null) {
            return null;
        }

        ensureSceneCopy(width, height);
        GpuTexture dst = sceneCopy.method_30277();
        if (dst == null || sceneCopy.method_71639() == null) {
            return null;
        }

        try {
            RenderSystem.getDevice()
                    .createCommandEncoder()
                    .copyTextureToTexture(src, dst, 0, 0, 0, 0, 0, width, height);
        } catch (Exception e) {
            // If the direct texture copy throws, the same copy is retried through
            // LiquidGlassPrecompute using the two views.
            LiquidGlassPrecompute.get().copyTexture(main.method_71639(), sceneCopy.method_71639());
        }
        return sceneCopy.method_71639();
    }

    /**
     * Creates the copy at the first size seen and afterwards calls method_1234 only when the width
     * or height differs, e.g. from 1920×1080 to 1280×720.
     */
    private static void ensureSceneCopy(int width, int height) {
        if (sceneCopy == null) {
            sceneCopy = new class_6367("dorneno_motion_blur_scene", width, height, false);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
            return;
        }
        if (width != sceneCopyWidth || height != sceneCopyHeight) {
            sceneCopy.method_1234(width, height);
            sceneCopyWidth = width;
            sceneCopyHeight = height;
        }
    }

    /**
     * Draws six indices of the full-screen quad as one instance, with the scene copy bound to
     * DiffuseSampler and configUbo to MotionBlurConfig. The depth view is attached, but the
     * pipeline neither tests nor writes depth.
     */
    private static void drawPass(class_276 main, GpuTextureView sceneView) {
        RenderPipeline pipeline = MotionBlurPipelines.get();
        GpuTextureView colorView = main.method_71639();
        GpuTextureView depthView = main.method_71640();

        GpuBuffer quadVB = FullscreenQuad.get();
        RenderSystem.class_5590 quadIBInfo = FullscreenQuad.indexBuffer();
        GpuBuffer quadIB = quadIBInfo.method_68274(6);
        VertexFormat.class_5595 indexType = quadIBInfo.method_31924();

        try (RenderPass pass =
                RenderSystem.getDevice()
                        .createCommandEncoder()
                        .createRenderPass(
                                () -> "dorneno motion blur",
                                colorView,
                                OptionalInt.empty(),
                                depthView,
                                OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("MotionBlurConfig", configUbo);
            GpuCompat.bind(pass, "DiffuseSampler", sceneView, FilterMode.LINEAR);
            pass.setVertexBuffer(0, quadVB);
            pass.setIndexBuffer(quadIB, indexType);
            pass.drawIndexed(0, 0, 6, 1);
        }
    }

    /**
     * Packs motionX, motionY, strength and a zero pad in std140 layout as floats at byte offsets
     * 0, 4, 8 and 12, filling the 16-byte buffer.
     */
    private static void writeParams(float motionX, float motionY, float strength) {
        try (GpuBuffer.MappedView map =
                RenderSystem.getDevice()
                        .createCommandEncoder()
                        .mapBuffer(configUbo, false, true)) {
            Std140Builder.intoBuffer(map.data())
                    .putFloat(motionX)
                    .putFloat(motionY)
                    .putFloat(strength)
                    .putFloat(0.0f);
        }
    }

    private static void resetAngles() {
        anglesPrimed = false;
    }

    /**
     * Also clears anglesPrimed; lastMotionNanos is kept, so dt still measures from the last timed
     * frame.
     */
    private static void invalidate() {
        closeBuffer(configUbo);
        configUbo = null;
        if (sceneCopy != null) {
            sceneCopy.method_1238();
            sceneCopy = null;
        }
        sceneCopyWidth = 0;
        sceneCopyHeight = 0;
        resetAngles();
    }

    /**
     * Accepts null and already-closed buffers, so invalidate can run any number of times.
     */
    private static void closeBuffer(GpuBuffer buffer) {
        if (buffer != null && !buffer.isClosed()) {
            buffer.close();
        }
    }
}
