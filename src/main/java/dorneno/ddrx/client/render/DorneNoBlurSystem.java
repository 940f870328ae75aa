/*
 * Copies the main framebuffer into a private capture target, runs the region_blur post chain over
 * it, and lets GUI code draw any rectangle of the result as a blurred backdrop. All state is held
 * in static fields shared by these methods. captureFrame must succeed earlier in the frame for
 * drawBlurredRegion to draw anything. reset releases the capture target, while tryInit only clears
 * the flags and the cached chain.
 */
package dorneno.ddrx.client.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10151;
import net.minecraft.class_10799;
import net.minecraft.class_11241;
import net.minecraft.class_276;
import net.minecraft.class_279;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;
import net.minecraft.class_9922;
import net.minecraft.class_9960;

import org.joml.Matrix3x2f;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.mixin.GameRendererResourcePoolAccessor;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassPrecompute;

/**
 * Captures the main framebuffer and blurs it with the {@code region_blur} post chain,
 * so GUI regions can be drawn with a blurred backdrop.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoBlurSystem {

    /**
     * Looked up in loadPostChain, and shown in the log messages.
     */
    private static final class_2960 REGION_BLUR_EFFECT = DorneNo.id("region_blur");

    /**
     * Created and resized by ensureCaptureTarget, and released only in reset.
     */
    private static class_6367 captureTarget;
    private static class_279 cachedChain;
    private static boolean captureReady;
    /**
     * Set once after any exception in captureFrame; it keeps isReady false until tryInit or reset,
     * even if later captures succeed.
     */
    private static boolean initFailed;

    private static boolean loggedChainMissing;
    private static boolean loggedReady;

    /**
     * Last size given to captureTarget, so it is resized only when the main framebuffer size
     * changes.
     */
    private static int cachedWidth;
    private static int cachedHeight;

    private DorneNoBlurSystem() {
    }

    /**
     * Unlike reset, this keeps captureTarget and its size.
     */
    public static void tryInit() {
        initFailed = false;
        captureReady = false;
        cachedChain = null;
        loggedChainMissing = false;
        loggedReady = false;
    }

    public static boolean isReady() {
        return captureReady && !initFailed;
    }

    /** Copy main framebuffer (world) and apply region_blur. */
    public static void captureFrame() {
        class_310 mc = class_310.method_1551();
        // Clearing captureReady here makes drawBlurredRegion skip drawing for this frame.
        if (!ConfigManager.get().blurEnabled || mc.field_1687 == null) {
            captureReady = false;
            return;
        }
        class_276 main = mc.method_1522();
        if (main == null || main.method_71639() == null || main.method_30277() == null) {
            captureReady = false;
            return;
        }
        int width = main.field_1482;
        int height = main.field_1481;
        if (width <= 0 || height <= 0) {
            captureReady = false;
            return;
        }
        // After this call captureTarget is non-null and matches width and height.
        ensureCaptureTarget(width, height);
        if (captureTarget.method_30277() == null || captureTarget.method_71639() == null) {
            captureReady = false;
            return;
        }
        try {
            // Throws when called off the render thread; the outer catch then sets initFailed.
            RenderSystem.assertOnRenderThread();
            try {
                RenderSystem.getDevice().createCommandEncoder()
                        .copyTextureToTexture(
                                main.method_30277(),
                                captureTarget.method_30277(),
                                0, 0, 0, 0, 0,
                                width, height);
            } catch (Exception copyEx) {
                // Runs only when the direct texture copy throws, copying through the texture views
                // instead.
                LiquidGlassPrecompute.get().copyTexture(main.method_71639(), captureTarget.method_71639());
            }
            // With no chain the capture stays unblurred but is still marked ready.
            class_279 chain = loadPostChain(mc);
            if (chain != null) {
                class_9922 allocator = ((GameRendererResourcePoolAccessor) mc.field_1773).dorneno$getResourcePool();
                chain.method_1258(captureTarget, allocator);
            }
            captureReady = true;
            if (!loggedReady) {
                loggedReady = true;
                DorneNo.LOGGER.info("[DorneNo] Regional blur capture active ({}x{}, effect={}, chain={})",
                        width, height, REGION_BLUR_EFFECT, chain != null);
            }
        } catch (Exception e) {
            if (!initFailed) {
                DorneNo.LOGGER.error("[DorneNo] Regional blur capture failed, disabling until reload", e);
                initFailed = true;
            }
            captureReady = false;
        }
    }

    /**
     * Draws nothing for empty or inverted rectangles, or before a successful capture.
     */
    public static void drawBlurredRegion(class_332 gfx, int x1, int y1, int x2, int y2) {
        if (!isReady() || captureTarget == null || x2 <= x1 || y2 <= y1) {
            return;
        }
        GpuTextureView textureView = captureTarget.method_71639();
        if (textureView == null) {
            return;
        }
        // Math.max guards against division by zero. UVs are the rectangle's fraction of the GUI
        // size; for example, x1 = 40 on a 400-wide GUI gives u0 = 0.1.
        int guiWidth = Math.max(1, gfx.method_51421());
        int guiHeight = Math.max(1, gfx.method_51443());
        float u0 = (float) x1 / guiWidth;
        float u1 = (float) x2 / guiWidth;
        float v0 = (float) y1 / guiHeight;
        float v1 = (float) y2 / guiHeight;
        // The pose matrix is copied from gfx, and the colour 0xFFFFFFFF is opaque white.
        class_11241 blit = new class_11241(
                class_10799.field_56883,
                GpuCompat.texture(textureView, FilterMode.LINEAR),
                new Matrix3x2f(gfx.method_51448()),
                x1,
                y1,
                x2,
                y2,
                u0,
                u1,
                v0,
                v1,
                0xFFFFFFFF,
                gfx.field_44659.method_70863());
        gfx.field_59826.method_70919(blit);
    }

    public static void reset() {
        captureReady = false;
        initFailed = false;
        cachedChain = null;
        loggedChainMissing = false;
        loggedReady = false;
        if (captureTarget != null) {
            // Nulling the field makes the next capture create a fresh target.
            captureTarget.method_1238();
            captureTarget = null;
        }
        cachedWidth = 0;
        cachedHeight = 0;
    }

    private static void ensureCaptureTarget(int width, int height) {
        if (captureTarget == null) {
            captureTarget = new class_6367("dorneno_blur_capture", width, height, false);
            cachedWidth = width;
            cachedHeight = height;
            return;
        }
        if (width != cachedWidth || height != cachedHeight) {
            // Resizes in place instead of creating a new target.
            captureTarget.method_1234(width, height);
            cachedWidth = width;
            cachedHeight = height;
        }
    }

    private static class_279 loadPostChain(class_310 mc) {
        // Only a non-null chain is cached, so a missing chain is looked up again each frame, but
        // the warning is logged only once.
        if (cachedChain != null) {
            return cachedChain;
        }
        class_10151 shaders = mc.method_62887();
        if (shaders == null) {
            return null;
        }
        cachedChain = shaders.method_62941(REGION_BLUR_EFFECT, class_9960.field_53902);
        if (cachedChain == null && !loggedChainMissing) {
            loggedChainMissing = true;
            DorneNo.LOGGER.warn("[DorneNo] Regional blur post chain {} not loaded – using sharp capture fallback", REGION_BLUR_EFFECT);
        }
        return cachedChain;
    }
}
