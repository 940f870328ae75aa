/*
 * Composites queued glass panels over the main render target once a one-time pipeline prewarm has
 * succeeded. Callers queue panels through registerPanel, which turns colors into tint values and
 * hands them to LiquidGlassUniforms. A later flush, applyLiquidGlassEffect or the end-of-frame
 * fallback then copies the main target into a private scene copy, precomputes blur levels for the
 * radii in use, and draws one fullscreen pass per glass mode and layer. beginFrame must run on the
 * render thread at the start of each frame, because it drives the pending prewarm and clears the
 * per-frame applied flag. Any failure in prewarm or compositing switches the effect off until
 * tryInit or reset clears initFailed.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

import java.util.List;
import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_276;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_6367;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.DorneNoShaderSources;

@Environment(EnvType.CLIENT)
public final class LiquidGlassEffectManager {
    /**
     * Single shared instance; every field below is render-thread state shared by all callers
     * through getInstance.
     */
    private static final LiquidGlassEffectManager INSTANCE = new LiquidGlassEffectManager();
    /**
     * Counts prewarm attempts that reached a usable main target but found shader sources not
     * ready; once the count reaches this limit, prewarm records a failure.
     */
    private static final int MAX_PREWARM_RETRIES = 120;
    private static final int CORNER_RADIUS = 8;

    /**
     * Set only by noteCompositeFailure. While it is true, isActive is false and prewarm is
     * skipped; only tryInit or reset clears it.
     */
    private boolean initFailed;
    /**
     * Becomes true only after the full validation prewarm has drawn without throwing.
     */
    private boolean ready;
    private boolean prewarmPending;
    private String failureDetail = "";
    /**
     * Log-once flags. reset clears all three, but tryInit does not, so a repeated failure after
     * tryInit logs no second warning.
     */
    private boolean loggedFrostedReady;
    private boolean loggedLiquidReady;
    private boolean loggedGlassFailure;
    /**
     * Set after a composite succeeds, or when a flush asks for it, so applyLiquidGlassEffect and
     * the end-of-frame fallback do not draw the same frame twice; beginFrame clears it.
     */
    private boolean appliedThisFrame;
    private int prewarmRetries;

    /** Master copy of MC scene for sampling while compositing to main (avoids read+write same RT). */
    private class_6367 sceneCopy;
    /**
     * Size last given to sceneCopy, so the copy is only rebuilt when the main target changes size
     * rather than on every capture.
     */
    private int sceneCopyWidth;
    private int sceneCopyHeight;
    /** Copy of the main color target taken before each glass pass, bound as SamplerPreserve. */
    private class_6367 preserveCopy;
    /**
     * Same size tracking as sceneCopyWidth/Height, but for preserveCopy.
     */
    private int preserveCopyWidth;
    private int preserveCopyHeight;

    private LiquidGlassEffectManager() {}

    public static LiquidGlassEffectManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears failure state and only schedules work; the pipelines are built by the next
     * beginFrame. Unlike reset, it keeps GPU copies, pipelines and the log-once flags.
     */
    public void tryInit() {
        RenderSystem.assertOnRenderThread();
        initFailed = false;
        ready = false;
        prewarmPending = true;
        prewarmRetries = 0;
        failureDetail = "";
    }

    /** Request GPU pipeline prewarm; will run on the next {@link #beginFrame()} on the render thread. */
    public void schedulePrewarm() {
        prewarmPending = true;
    }

    /**
     * Builds the pipelines and runs a small validation draw. It returns quietly, keeping the
     * request pending, until config allows advanced styles and a usable main target exists.
     */
    private void prewarmOnRenderThread() {
        if (!prewarmPending || initFailed || !ConfigManager.get().advancedStylesEnabled) {
            return;
        }
        RenderSystem.assertOnRenderThread();
        class_310 mc = class_310.method_1551();
        // The method_18506 check and a zero-sized main target both defer prewarm without counting
        // a retry, so only frames with a drawable target use up the retry budget.
        if (mc == null || mc.method_18506() != null
                || mc.method_1522() == null
                || mc.method_1522().field_1482 <= 0
                || mc.method_1522().field_1481 <= 0) {
            return;
        }
        if (!DorneNoShaderSources.isReady()) {
            // For example, if shader sources are still not ready on the 120th counted frame, this
            // records a failure with a stack trace and stops further prewarm.
            if (++prewarmRetries >= MAX_PREWARM_RETRIES) {
                noteCompositeFailure(new IllegalStateException("Shader resources are unavailable"), true);
            }
            return;
        }
        try {
            LiquidGlassPipelines.getFrostedPipeline();
            LiquidGlassPipelines.getOverlayPipeline();
            FullscreenQuad.get();

            // Precomputes a single radius-12 blur level from the live main target, which the
            // validation passes below sample.
            LiquidGlassPrecompute precompute = LiquidGlassPrecompute.get();
            precompute.setRequestedRadii(List.of(12));
            precompute.run(mc.method_1522().method_71639());
            if (!precompute.isReady()) {
                throw new IllegalStateException("Blur precompute failed");
            }

            LiquidGlassUniforms uniforms = LiquidGlassUniforms.get();
            uniforms.uploadSharedUniforms();
            // A 16x16 throwaway target receives the validation draws, so nothing touches the
            // visible frame while both pipelines and the menu-dim pass are exercised once.
            class_6367 probe = new class_6367("dorneno_glass_validation", 16, 16, false);
            try {
                uniforms.addPanel(new OverlayGlassPanel(0, 0, 16, 16,
                        3F, CornerMask.ALL, 0x182030, 0.5F, false,
                        OverlayGlassPanelMode.FROSTED, 0F, false));
                uniforms.prepareBlurLevels();
                uniforms.uploadWidgetInfo(OverlayGlassPanelMode.FROSTED);
                var sourceView = mc.method_1522().method_71639();
                // Both pipelines are drawn with the same frosted widget info; only whether the
                // draw throws matters here.
                drawGlassPass(LiquidGlassPipelines.getFrostedPipeline(), "dorneno validate normal",
                        List.of(12), uniforms, probe, sourceView);
                drawGlassPass(LiquidGlassPipelines.getOverlayPipeline(), "dorneno validate epic",
                        List.of(12), uniforms, probe, sourceView);
                MenuDimPass.draw(probe, sourceView, 0.1F);
            } finally {
                // Runs in finally so the uniforms' per-frame state is reset and the probe is
                // released with method_1238 even if a validation draw throws.
                uniforms.beginFrame();
                probe.method_1238();
            }

            // Reached only if nothing above threw; both flags flip together so prewarm does not
            // run again.
            ready = true;
            prewarmPending = false;
            DorneNo.LOGGER.info("[DorneNo] Glass pipelines compiled; Normal and Epic available");
        } catch (Exception | LinkageError e) {
            noteCompositeFailure(e, true);
        }
    }

    public String failureDetail() {
        return failureDetail;
    }

    /**
     * Full teardown: clears every flag, including the log-once flags, releases both private copies
     * and resets pipelines, precompute and the menu-dim pass. Unlike tryInit it leaves
     * prewarmPending false, so glass stays inactive until prewarm is scheduled again.
     */
    public void reset() {
        RenderSystem.assertOnRenderThread();
        ready = false;
        prewarmPending = false;
        failureDetail = "";
        LiquidGlassUniforms.get().reset();
        initFailed = false;
        prewarmRetries = 0;
        loggedFrostedReady = false;
        loggedLiquidReady = false;
        loggedGlassFailure = false;
        destroySceneCopy();
        LiquidGlassPipelines.reset();
        LiquidGlassPrecompute.get().reset();
        MenuDimPass.reset();
    }

    /**
     * Prewarm runs before appliedThisFrame is cleared, so a frame can composite right after a
     * prewarm that succeeded in the same call.
     */
    public void beginFrame() {
        RenderSystem.assertOnRenderThread();
        prewarmOnRenderThread();
        appliedThisFrame = false;
        LiquidGlassUniforms.get().beginFrame();
    }

    /** End-of-frame safety net: composites panels that were registered but not yet drawn. */
    public void onRenderFrameEnd() {
        // Runs only if nothing composited this frame and panels are still queued; the field_1755
        // null check further limits the fallback to when that field is empty.
        if (!appliedThisFrame && LiquidGlassUniforms.get().getCount() > 0) {
            class_310 mc = class_310.method_1551();
            if (mc != null && mc.field_1755 == null) {
                applyLiquidGlassEffect();
            }
        }
        // Always called, so panels left over when the fallback was skipped do not roll into the
        // next frame.
        LiquidGlassUniforms.get().beginFrame();
    }

    /**
     * Config is read on every call, so turning advanced styles off disables glass immediately
     * without needing a reset.
     */
    public boolean isActive() {
        return ready && !initFailed && ConfigManager.get().advancedStylesEnabled;
    }

    /**
     * Queue a glass panel for a later composite.
     */
    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                            int panelColor, BackgroundMode mode, CornerMask mask, OverlayGlassPanelMode glassMode) {
        // The shorter overloads fill in no smoothing, a negative override (meaning derive alpha
        // from the color), the default radius and the base layer.
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode, 0F, -1F, CORNER_RADIUS, false);
    }

    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                            int panelColor, BackgroundMode mode, CornerMask mask, OverlayGlassPanelMode glassMode,
                            float smoothing, float tintAlphaOverride) {
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode, smoothing, tintAlphaOverride,
                CORNER_RADIUS, false);
    }

    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                            int panelColor, BackgroundMode mode, CornerMask mask, OverlayGlassPanelMode glassMode,
                            float smoothing, float tintAlphaOverride, float cornerRadius) {
        registerPanel(gfx, x1, y1, x2, y2, panelColor, mode, mask, glassMode, smoothing, tintAlphaOverride,
                cornerRadius, false);
    }

    public void registerPanel(class_332 gfx, int x1, int y1, int x2, int y2,
                            int panelColor, BackgroundMode mode, CornerMask mask, OverlayGlassPanelMode glassMode,
                            float smoothing, float tintAlphaOverride, float cornerRadius, boolean layerOver) {
        // Empty or inverted rectangles (for example x2 == x1) and NONE mode are dropped before any
        // work. The gfx argument is not read.
        if (!isActive() || mode == BackgroundMode.NONE || x2 <= x1 || y2 <= y1) {
            return;
        }

        // The top byte of panelColor becomes the tint alpha, and the low 24 bits become the tint
        // color.
        int tintColor = panelColor & 0x00FFFFFF;
        float tintAlpha = ((panelColor >>> 24) & 0xFF) / 255F;
        // Any non-negative override wins as given. Otherwise, custom and gradient modes rescale
        // alpha by 1/0.8 and clamp it to 0.22..0.55: 0x80 gives 128/255 ≈ 0.50, then ≈ 0.63,
        // capped at 0.55; 0x20 gives ≈ 0.125, then ≈ 0.16, raised to 0.22.
        if (tintAlphaOverride >= 0F) {
            tintAlpha = tintAlphaOverride;
        } else if (mode == BackgroundMode.CUSTOM_COLOR || mode.isGradient()) {
            tintAlpha = Math.min(0.55F, Math.max(0.22F, tintAlpha / 0.8F));
        }

        // Negative corner radii are clamped to zero, and the custom-tint flag is true for the same
        // modes that were rescaled above.
        LiquidGlassUniforms.get().addPanel(new OverlayGlassPanel(
                x1,
                y1,
                x2,
                y2,
                Math.max(0F, cornerRadius),
                mask,
                tintColor,
                tintAlpha,
                mode == BackgroundMode.CUSTOM_COLOR || mode.isGradient(),
                glassMode,
                smoothing,
                layerOver));
    }

    /**
     * Same as applyLiquidGlassEffect, so it does nothing if this frame has already composited.
     */
    public void flushRegisteredPanels() {
        applyLiquidGlassEffect();
    }

    /**
     * Unlike applyLiquidGlassEffect, this ignores appliedThisFrame and can run several times per
     * frame; the caller decides whether a run counts as the frame's composite.
     */
    public void flushGlassBatch(boolean markFrameApplied) {
        LiquidGlassUniforms uniforms = LiquidGlassUniforms.get();
        if (!isActive()) {
            // Inactive glass can still be marked applied, which stops the end-of-frame fallback
            // for this frame.
            if (markFrameApplied) {
                appliedThisFrame = true;
            }
            return;
        }
        if (uniforms.getCount() <= 0) {
            // With no panels queued, a pending menu dim is still drawn on its own.
            applyMenuDimOnly(uniforms);
            if (markFrameApplied) {
                appliedThisFrame = true;
            }
            return;
        }
        // On failure, noteCompositeFailure has already cleared the queue and the frame stays
        // unmarked.
        if (runGlassComposite(uniforms)) {
            uniforms.clearRegisteredPanels();
            if (markFrameApplied) {
                appliedThisFrame = true;
            }
        }
    }

    /**
     * Draws only the menu dim, when its strength is above 0.001, from a fresh scene copy into the
     * main target.
     */
    private void applyMenuDimOnly(LiquidGlassUniforms uniforms) {
        float menuDim = uniforms.menuDim();
        if (menuDim <= 0.001F) {
            return;
        }
        try {
            RenderSystem.assertOnRenderThread();
            class_310 mc = class_310.method_1551();
            class_276 main = mc.method_1522();
            if (main == null || main.method_71639() == null) {
                return;
            }
            GpuTextureView sceneView = captureScene(main);
            if (sceneView == null) {
                return;
            }
            MenuDimPass.draw(main, sceneView, menuDim);
            // The dim strength is zeroed after drawing, so a later composite this frame does not
            // dim again.
            uniforms.setMenuDim(0F);
            ScreenBlurSlot.markGlassComposited();
        } catch (Exception ignored) {
        }
    }

    /**
     * Composite all registered panels unless that already happened this frame.
     */
    public void applyLiquidGlassEffect() {
        // Skips if already applied this frame, if glass is inactive or if nothing is queued.
        LiquidGlassUniforms uniforms = LiquidGlassUniforms.get();
        if (appliedThisFrame || !isActive() || uniforms.getCount() <= 0) {
            return;
        }
        if (runGlassComposite(uniforms)) {
            uniforms.clearRegisteredPanels();
            appliedThisFrame = true;
        }
    }

    /**
     * Composites the registered panels; with both modes present, liquid then frosted per layer.
     */
    private boolean runGlassComposite(LiquidGlassUniforms uniforms) {
        // Returns true only when every pass was issued; each false return has already recorded a
        // failure, which disables glass and clears the queue.
        try {
            RenderSystem.assertOnRenderThread();
            uniforms.prepareBlurLevels();

            class_310 mc = class_310.method_1551();
            class_276 main = mc.method_1522();
            if (main == null || main.method_71639() == null) {
                noteCompositeFailure(new IllegalStateException("Main render target unavailable"), false);
                return false;
            }

            // The scene is captured once, before any dim or glass pass, so Sampler0 and the blur
            // levels all see the undimmed frame even though later passes draw into main.
            GpuTextureView sceneView = captureScene(main);
            if (sceneView == null) {
                noteCompositeFailure(new IllegalStateException("Scene capture unavailable"), false);
                return false;
            }

            float menuDim = uniforms.menuDim();
            if (menuDim > 0.001F) {
                // The dim is drawn into main before the panels, so glass passes draw over the
                // dimmed image while sampling the undimmed copy.
                MenuDimPass.draw(main, sceneView, menuDim);
                uniforms.setMenuDim(0F);
            }

            uniforms.setOutsideDiscard(true);
            uniforms.uploadSharedUniforms();

            // Blur levels are precomputed from the scene copy for the radii the queued panels use;
            // drawGlassPass binds them in this order.
            List<Integer> radii = uniforms.getUsedBlurRadiiOrdered();
            LiquidGlassPrecompute precompute = LiquidGlassPrecompute.get();
            precompute.setRequestedRadii(radii);
            precompute.run(sceneView);
            if (!precompute.isReady()) {
                // A null cause records the fixed "Blur precompute not ready" detail.
                noteCompositeFailure(null, false);
                return false;
            }

            boolean hasLiquid = uniforms.getCount(OverlayGlassPanelMode.LIQUID) > 0;
            boolean hasFrosted = uniforms.getCount(OverlayGlassPanelMode.FROSTED) > 0;
            // With both modes queued, the order is base-layer liquid, base-layer frosted, then the
            // layerOver liquid and frosted passes; drawModePass skips any empty combination.
            if (hasLiquid && hasFrosted) {
                for (boolean layerOver : new boolean[] { false, true }) {
                    drawModePass(uniforms, radii, main, sceneView, OverlayGlassPanelMode.LIQUID, layerOver);
                    drawModePass(uniforms, radii, main, sceneView, OverlayGlassPanelMode.FROSTED, layerOver);
                }
            } else if (hasLiquid) {
                // With one mode only, its widget info is uploaded without a layer split and
                // everything is drawn in a single pass.
                uniforms.uploadWidgetInfo(OverlayGlassPanelMode.LIQUID);
                drawGlassPass(LiquidGlassPipelines.getOverlayPipeline(), "dorneno overlay liquid glass",
                        radii, uniforms, main, sceneView);
                if (!loggedLiquidReady) {
                    loggedLiquidReady = true;
                    DorneNo.LOGGER.info("[DorneNo] Epic overlay liquid glass shader active (ReGlass-derived)");
                }
            } else if (hasFrosted) {
                uniforms.uploadWidgetInfo(OverlayGlassPanelMode.FROSTED);
                drawGlassPass(LiquidGlassPipelines.getFrostedPipeline(), "dorneno overlay frosted glass",
                        radii, uniforms, main, sceneView);
                if (!loggedFrostedReady) {
                    loggedFrostedReady = true;
                    DorneNo.LOGGER.info("[DorneNo] Normal overlay frosted glass shader active (ReGlass blur+bloom)");
                }
            }
            ScreenBlurSlot.markGlassComposited();
            return true;
        } catch (Exception | LinkageError e) {
            noteCompositeFailure(e, true);
            return false;
        }
    }

    /**
     * Every failure path ends here: glass is disabled, the detail is kept for failureDetail(), and
     * the queued panels are dropped. The warning and diagnostics note appear once until reset.
     */
    private void noteCompositeFailure(Throwable cause, boolean logStack) {
        ready = false;
        initFailed = true;
        prewarmPending = false;
        // The detail takes the form "SimpleName: message", for example "IllegalStateException:
        // Main render target unavailable".
        failureDetail = cause == null ? "Blur precompute not ready"
                : cause.getClass().getSimpleName() + ": " + cause.getMessage();
        if (!loggedGlassFailure) {
            loggedGlassFailure = true;
            DorneNo.LOGGER.warn("[DorneNo] Glass disabled; using Performance until resources are reloaded: {}",
                    failureDetail, cause);
            DiagnosticsLog.note("Performance fallback: " + failureDetail);
        }
        LiquidGlassUniforms.get().clearRegisteredPanels();
    }

    /** Copy MC main target to a private RT (read+write same texture is invalid). */
    private GpuTextureView captureScene(class_276 main) {
        // Returns null on a zero-sized or missing target; callers treat null as a capture failure.
        int width = main.field_1482;
        int height = main.field_1481;
        GpuTexture src = main.method_30277();
        if (width <= 0 || height <= 0 || src == null || main.method_71639() == null) {
            return null;
        }

        // The copy is created or resized to the current main size before the copy starts.
        ensureSceneCopy(width, height);
        GpuTexture dst = sceneCopy.method_30277();
        if (dst == null || sceneCopy.method_71639() == null) {
            return null;
        }

        // The device copies the whole width×height region at mip level 0; if that throws, the
        // precompute helper copies view to view instead.
        try {
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    src, dst, 0, 0, 0, 0, 0, width, height);
        } catch (Exception e) {
            LiquidGlassPrecompute.get().copyTexture(main.method_71639(), sceneCopy.method_71639());
        }
        return sceneCopy.method_71639();
    }

    /**
     * First call creates the copy at the given size; later calls call method_1234 only when the
     * size differs from the one recorded.
     */
    private void ensureSceneCopy(int width, int height) {
        if (sceneCopy == null) {
            sceneCopy = new class_6367("dorneno_glass_scene", width, height, false);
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
     * Releases both private targets and zeroes their recorded sizes, so the next capture builds
     * them again.
     */
    private void destroySceneCopy() {
        if (sceneCopy != null) {
            sceneCopy.method_1238();
            sceneCopy = null;
        }
        sceneCopyWidth = 0;
        sceneCopyHeight = 0;
        if (preserveCopy != null) {
            preserveCopy.method_1238();
            preserveCopy = null;
        }
        preserveCopyWidth = 0;
        preserveCopyHeight = 0;
    }

    /** Snapshot of the main target as it is right before a glass pass draws into it. */
    private GpuTextureView capturePreserve(class_276 main) {
        int width = main.field_1482;
        int height = main.field_1481;
        GpuTexture src = main.method_30277();
        if (width <= 0 || height <= 0 || src == null || main.method_71639() == null) {
            return null;
        }
        // Shares the create-or-resize rule of ensureSceneCopy, but keeps its own target, so the
        // scene copy stays unchanged while this one is refreshed before each pass.
        ensurePreserveCopy(width, height);
        GpuTexture dst = preserveCopy.method_30277();
        if (dst == null || preserveCopy.method_71639() == null) {
            return null;
        }
        // Uses the same device-copy-then-fallback order as captureScene.
        try {
            RenderSystem.getDevice().createCommandEncoder().copyTextureToTexture(
                    src, dst, 0, 0, 0, 0, 0, width, height);
        } catch (Exception e) {
            LiquidGlassPrecompute.get().copyTexture(main.method_71639(), preserveCopy.method_71639());
        }
        return preserveCopy.method_71639();
    }

    private void ensurePreserveCopy(int width, int height) {
        if (preserveCopy == null) {
            preserveCopy = new class_6367("dorneno_glass_preserve", width, height, false);
            preserveCopyWidth = width;
            preserveCopyHeight = height;
            return;
        }
        if (width != preserveCopyWidth || height != preserveCopyHeight) {
            preserveCopy.method_1234(width, height);
            preserveCopyWidth = width;
            preserveCopyHeight = height;
        }
    }

    /**
     * Draws only the panels of one mode on one layer; an empty combination returns before any
     * upload or capture.
     */
    private void drawModePass(LiquidGlassUniforms uniforms, List<Integer> radii, class_276 main,
                             GpuTextureView sceneView, OverlayGlassPanelMode mode, boolean layerOver) {
        if (uniforms.getCount(mode, layerOver) <= 0) {
            return;
        }
        uniforms.uploadWidgetInfo(mode, layerOver);
        // The pass label changes with the layer, but the pipeline depends only on the mode.
        if (mode == OverlayGlassPanelMode.LIQUID) {
            drawGlassPass(LiquidGlassPipelines.getOverlayPipeline(),
                    layerOver ? "dorneno chrome liquid glass" : "dorneno overlay liquid glass",
                    radii, uniforms, main, sceneView);
            if (!loggedLiquidReady) {
                loggedLiquidReady = true;
                DorneNo.LOGGER.info("[DorneNo] Epic overlay liquid glass shader active (ReGlass-derived)");
            }
        } else {
            drawGlassPass(LiquidGlassPipelines.getFrostedPipeline(),
                    layerOver ? "dorneno chrome frosted glass" : "dorneno overlay frosted glass",
                    radii, uniforms, main, sceneView);
            if (!loggedFrostedReady) {
                loggedFrostedReady = true;
                DorneNo.LOGGER.info("[DorneNo] Normal overlay frosted glass shader active (ReGlass blur+bloom)");
            }
        }
    }

    private void drawGlassPass(RenderPipeline pipeline, String passLabel,
                               List<Integer> radii, LiquidGlassUniforms uniforms,
                               class_276 main, GpuTextureView sceneView) {
        // Draws straight into the main color and depth views, using the same main target the scene
        // and preserve copies are taken from.
        var colorView = main.method_71639();
        var depthView = main.method_71640();
        // The preserve copy is taken fresh for each pass, so in a mixed composite the later passes
        // see earlier glass through SamplerPreserve. If the capture fails, the scene copy is used
        // instead.
        GpuTextureView preserveView = capturePreserve(main);
        if (preserveView == null) {
            preserveView = sceneView;
        }
        // The empty optionals request no clear of color or depth, so the pass draws over what main
        // already holds.
        try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
                () -> passLabel,
                colorView,
                OptionalInt.empty(),
                depthView,
                OptionalDouble.empty())) {
            pass.setPipeline(pipeline);
            RenderSystem.bindDefaultUniforms(pass);
            pass.setUniform("SamplerInfo", uniforms.getSamplerInfoBuffer());
            pass.setUniform("CustomUniforms", uniforms.getCustomUniformsBuffer());
            pass.setUniform("WidgetInfo", uniforms.getWidgetInfoBuffer());
            pass.setUniform("BgConfig", uniforms.getBgConfigBuffer());
            // Sampler0 always gets the scene copy captured before any glass was drawn.
            GpuCompat.bind(pass, "Sampler0", sceneView, FilterMode.LINEAR);
            GpuCompat.bind(pass, "SamplerPreserve", preserveView, FilterMode.LINEAR);

            var quadVB = FullscreenQuad.get();
            var quadIBInfo = FullscreenQuad.indexBuffer();
            // The shared index buffer is asked for six indices, matching the drawIndexed count
            // below.
            var quadIB = quadIBInfo.method_68274(6);
            var indexType = quadIBInfo.method_31924();
            pass.setVertexBuffer(0, quadVB);
            pass.setIndexBuffer(quadIB, indexType);

            // Sampler1-5 take the blurred radius levels; the scene copy is Sampler0.
            for (int i = 0; i < 5; i++) {
                // Only the first five radii get a sampler. With radii [4, 12], Sampler1 gets blur
                // 4, Sampler2 gets blur 12, and Sampler3 to Sampler5 repeat the first radius, blur
                // 4.
                String samplerName = i == 0 ? "Sampler1" : i == 1 ? "Sampler2" : i == 2 ? "Sampler3"
                        : i == 3 ? "Sampler4" : "Sampler5";
                GpuTextureView blurred;
                if (i < radii.size()) {
                    int r = radii.get(i);
                    // A radius of zero or less samples the unblurred scene copy.
                    blurred = r <= 0 ? sceneView : LiquidGlassPrecompute.get().getBlurredViewForRadius(r);
                } else if (!radii.isEmpty()) {
                    int r0 = radii.getFirst();
                    blurred = r0 <= 0 ? sceneView : LiquidGlassPrecompute.get().getBlurredViewForRadius(r0);
                } else {
                    // With no radii at all, every blur sampler receives the scene copy.
                    blurred = sceneView;
                }
                // A radius with no precomputed level also falls back to the scene copy, so every
                // sampler is bound before drawing.
                if (blurred == null) {
                    blurred = sceneView;
                }
                GpuCompat.bind(pass, samplerName, blurred, FilterMode.LINEAR);
            }

            // Draws one instance of the six-index quad with the pipeline and all bindings set
            // above.
            pass.drawIndexed(0, 0, 6, 1);
        }
    }
}
