/*
 * Blurs a scene texture on the GPU at several radii and keeps each result in a target looked up by
 * radius. A run lazily builds two fullscreen pipelines and three uniform buffers, sizes a shared
 * temporary target to the main render target, and then records two passes for each requested
 * radius. The first pass runs horizontally from the source into the temporary target, and the
 * second runs vertically from there into that radius's own target. copyTexture reuses the same
 * quad setup to copy one view into another. reset closes every texture, view and buffer so that
 * the next call rebuilds them.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_276;
import net.minecraft.class_290;
import net.minecraft.class_2960;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.DorneNoPipelinePrecompile;

/**
 * Produces blurred copies of a scene texture at several kernel radii.
 * <p>
 * Each requested radius gets a two-pass separable Gaussian blur of the source
 * into its own target, readable through {@link #getBlurredViewForRadius(int)}.
 * The radii come from {@link #setRequestedRadii(List)}; at most the first five
 * are processed per run.
 * <p>
 * Note: the blur sampling mode (LINEAR vs NEAREST) is configured at bind time
 * via {@link GpuCompat#bind}, not on the compiled
 * {@link RenderPipeline} itself.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassPrecompute {

    /**
     * Caps the blur radius and fixes the weight array at 65 entries, which the 1056-byte Config
     * buffer size depends on. Changing this value means changing that size as well.
     */
    private static final int MAX_RADIUS = 64;

    private static final class_2960 VS_ID   = DorneNo.id("core/blit_fullscreen");
    private static final class_2960 BLUR_ID = DorneNo.id("program/blur");

    /**
     * A single shared instance created eagerly, and the private constructor prevents any others.
     */
    private static final LiquidGlassPrecompute INSTANCE = new LiquidGlassPrecompute();
    public static LiquidGlassPrecompute get() { return INSTANCE; }

    // ---- blur pipeline (two-pass separable Gaussian) ----
    private RenderPipeline blurPipeline;
    /**
     * Built alongside blurPipeline in ensurePipelines, so a failure building either one makes both
     * run and copyTexture fail.
     */
    private RenderPipeline copyPipeline;
    /**
     * Holds the horizontal pass output and is shared by every radius within a run. It is reused as
     * soon as the vertical pass for the previous radius has been recorded.
     */
    private GpuTexture blurTempTex;
    private GpuTextureView blurTempView;

    /**
     * Both maps are kept in step by radius: ensureOutputForRadius fills both, and reset closes and
     * clears both. Targets for radii that are no longer requested stay allocated until reset.
     */
    private final HashMap<Integer, GpuTexture> blurredByRadius = new HashMap<>();
    private final HashMap<Integer, GpuTextureView> blurredViewByRadius = new HashMap<>();

    // ---- UBOs for blur pass ----
    private GpuBuffer samplerInfoUbo;
    /**
     * Both Config buffers are filled before either pass for a radius is recorded, so each pass
     * needs its own buffer to hold its own direction.
     */
    private GpuBuffer blurConfigUboX;
    private GpuBuffer blurConfigUboY;

    /**
     * Set only on the first init failure, so the error is logged once, and only reset clears it.
     * While it stays true, run never marks itself completed, even when a later init succeeds.
     */
    private boolean initFailed;
    /**
     * Cleared at the start of every run and set only at its end, so an early return leaves isReady
     * false.
     */
    private boolean completed;

    /** Ordered radius list used by the next run. */
    private List<Integer> requestedRadii = new ArrayList<>();

    private LiquidGlassPrecompute() {}

    /**
     * Views are closed before their textures. The pipelines are only dropped, and ensurePipelines
     * rebuilds them on the next call. FullscreenQuad is reset too, so its buffers are recreated on
     * the next get.
     */
    public void reset() {
        initFailed = false;
        completed = false;
        blurPipeline = null;
        copyPipeline = null;
        closeView(blurTempView);
        closeTexture(blurTempTex);
        blurTempView = null;
        blurTempTex = null;
        for (GpuTextureView view : blurredViewByRadius.values()) closeView(view);
        for (GpuTexture tex : blurredByRadius.values()) closeTexture(tex);
        blurredByRadius.clear();
        blurredViewByRadius.clear();
        closeBuffer(samplerInfoUbo);
        closeBuffer(blurConfigUboX);
        closeBuffer(blurConfigUboY);
        samplerInfoUbo = null;
        blurConfigUboX = null;
        blurConfigUboY = null;
        FullscreenQuad.reset();
    }

    /**
     * Install the ordered radius list for the next
     * {@link #run(GpuTextureView)} call. Only the first five entries are
     * blurred.
     */
    public void setRequestedRadii(List<Integer> ordered) {
        // Copies the list, so later changes by the caller do not affect a run. A null argument
        // makes the ArrayList constructor throw NullPointerException.
        this.requestedRadii = new ArrayList<>(ordered);
    }

    public boolean isReady() {
        // Both flags are needed because completed can be true from a run made before an unrelated
        // failure was recorded.
        return completed && !initFailed;
    }

    @Deprecated
    public void run() {
        // Passes a view taken from the main target, or null when there is no target, in which case
        // run only initializes.
        class_310 mc = class_310.method_1551();
        class_276 main = mc.method_1522();
        run(main != null ? main.method_71639() : null);
    }

    /**
     * Copy a scene texture into another target through a precompiled
     * fullscreen pipeline that writes both color and alpha without blending.
     */
    public void copyTexture(GpuTextureView sourceView, GpuTextureView destView) {
        // Checked before init, so missing views throw without building any pipelines.
        if (sourceView == null || destView == null) {
            throw new IllegalStateException("Glass scene copy unavailable");
        }
        try {
            ensurePipelines();
        } catch (Exception e) {
            // Logged once, but every call throws, so callers must be ready to catch
            // IllegalStateException on each attempt.
            if (!initFailed) {
                initFailed = true;
                DorneNo.LOGGER.error("[DorneNo] Liquid glass scene-copy init failed", e);
            }
            throw new IllegalStateException("Glass scene copy unavailable");
        }
        var ce = RenderSystem.getDevice().createCommandEncoder();
        GpuBuffer quadVB = FullscreenQuad.get();
        var quadIBInfo = FullscreenQuad.indexBuffer();
        // Requests an index buffer that covers the six indices drawn below.
        GpuBuffer quadIB = quadIBInfo.method_68274(6);
        VertexFormat.class_5595 indexType = quadIBInfo.method_31924();

        // OptionalInt.empty() asks for no clear color, so the destination is not cleared before
        // the draw.
        try (var pass = ce.createRenderPass(() -> "dorneno glass scene copy",
            destView, OptionalInt.empty())) {
            pass.setPipeline(copyPipeline);
            RenderSystem.bindDefaultUniforms(pass);
            GpuCompat.bind(pass, "DiffuseSampler", sourceView,
                FilterMode.LINEAR);
            pass.setVertexBuffer(0, quadVB);
            pass.setIndexBuffer(quadIB, indexType);
            pass.drawIndexed(0, 0, 6, 1);
        }
    }

    public void run(GpuTextureView sourceView) {
        completed = false;

        try {
            ensurePipelines();
        } catch (Exception e) {
            if (!initFailed) {
                initFailed = true;
                DorneNo.LOGGER.error("[DorneNo] Liquid glass blur precompute init failed", e);
            }
            return;
        }

        // This check comes after ensurePipelines, so a null source still triggers init and its
        // one-time logging.
        if (sourceView == null) {
            return;
        }

        class_310 mc = class_310.method_1551();
        class_276 main = mc.method_1522();
        // The target sizes and SamplerInfo come from the main target, not from the source view.
        int w = main.field_1482;
        int h = main.field_1481;

        ensureTempTarget(w, h);
        // SamplerInfo block: two vec2 sizes, both set to the framebuffer size.
        try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
            .mapBuffer(samplerInfoUbo, false, true)) {
            // Written once per run and shared by every pass of every radius.
            Std140Builder.intoBuffer(map.data())
                .putVec2(w, h)
                .putVec2(w, h);
        }

        var ce = RenderSystem.getDevice().createCommandEncoder();
        GpuBuffer quadVB = FullscreenQuad.get();
        var quadIBInfo = FullscreenQuad.indexBuffer();
        GpuBuffer quadIB = quadIBInfo.method_68274(6);
        VertexFormat.class_5595 indexType = quadIBInfo.method_31924();

        // Each requested radius is blurred independently from the source:
        // the X pass writes into blurTemp, the Y pass into the radius's own target.

        int max = Math.min(LiquidGlassUniforms.MAX_BLUR_LEVELS, requestedRadii == null ? 0 : requestedRadii.size());
        // Fall back to a single radius of 12 when no radii were requested,
        // so a blurred view is still produced.
        if (max == 0) {
            // Replaces the stored list with an immutable one, so later runs keep using 12 until
            // setRequestedRadii is called again.
            requestedRadii = java.util.List.of(12);
            max = 1;
        }
        // For example, radii [8, 0, 16] under a level limit of at least three give two blurred
        // targets. The 0 is skipped, so getBlurredViewForRadius(0) returns null.
        for (int k = 0; k < max; k++) {
            int radius = requestedRadii.get(k);
            // Skipped radii still count toward max, and completed is still set even if every
            // radius was skipped.
            if (radius <= 0) continue;

            // A repeated radius reuses and overwrites the same target. A radius above 64 gets its
            // own key but uses weights clamped to 64.
            ensureOutputForRadius(w, h, radius);

            uploadBlur(blurConfigUboX, 1f, 0f, radius);
            uploadBlur(blurConfigUboY, 0f, 1f, radius);

            try (var pass = ce.createRenderPass(() -> "dorneno liquid blur X r=" + radius,
                blurTempView, OptionalInt.empty())) {
                pass.setPipeline(blurPipeline);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("SamplerInfo", samplerInfoUbo);
                pass.setUniform("Config", blurConfigUboX);
                GpuCompat.bind(pass, "DiffuseSampler", sourceView, FilterMode.LINEAR);
                pass.setVertexBuffer(0, quadVB);
                pass.setIndexBuffer(quadIB, indexType);
                pass.drawIndexed(0, 0, 6, 1);
            }

            // Must follow the horizontal pass, because it samples blurTempView, which that pass
            // has just written.
            try (var pass = ce.createRenderPass(() -> "dorneno liquid blur Y r=" + radius,
                blurredViewByRadius.get(radius), OptionalInt.empty())) {
                pass.setPipeline(blurPipeline);
                RenderSystem.bindDefaultUniforms(pass);
                pass.setUniform("SamplerInfo", samplerInfoUbo);
                pass.setUniform("Config", blurConfigUboY);
                GpuCompat.bind(pass, "DiffuseSampler", blurTempView, FilterMode.LINEAR);
                pass.setVertexBuffer(0, quadVB);
                pass.setIndexBuffer(quadIB, indexType);
                pass.drawIndexed(0, 0, 6, 1);
            }
        }

        // After the fallback, max is at least 1, so this reduces to not initFailed.
        completed = !initFailed && max > 0;
    }

    public GpuTextureView getBlurredViewForRadius(int radius) {
        // Returns null for a radius that was never blurred or has been reset. The view is replaced
        // when the size changes, so callers should fetch it again after each run.
        return blurredViewByRadius.get(radius);
    }

    /**
     * Each resource is created only while it is null, so a partial earlier failure resumes where
     * it stopped.
     */
    private void ensurePipelines() {
        if (blurPipeline == null) {
            blurPipeline = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(DorneNo.id("pipeline/overlay_blur"))
                .withVertexShader(VS_ID)
                .withFragmentShader(BLUR_ID)
                .withUniform("SamplerInfo", class_10789.field_60031)
                .withUniform("Config", class_10789.field_60031)
                .withSampler("DiffuseSampler")
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withoutBlend()
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                .build();
            DorneNoPipelinePrecompile.precompile(blurPipeline);
        }
        if (copyPipeline == null) {
            copyPipeline = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(DorneNo.id("pipeline/glass_scene_copy"))
                .withVertexShader(VS_ID)
                .withFragmentShader(DorneNo.id("program/scene_copy"))
                .withSampler("DiffuseSampler")
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withoutBlend()
                .withColorWrite(true, true)
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                .build();
            DorneNoPipelinePrecompile.precompile(copyPipeline);
        }
        if (samplerInfoUbo == null) {
            // Sixteen bytes holds the two vec2 values written in run.
            samplerInfoUbo = RenderSystem.getDevice().createBuffer(
                () -> "dorneno SamplerInfo (pre)", 130,
                16L);
        }
        // Blur X/Y Config block:
        //   16  (vec4 header: direction, radius, padding)
        // + 65*16 (65 weight entries at std140 stride 16) = 1056.
        int blurConfigSize = 1056;
        if (blurConfigUboX == null) {
            blurConfigUboX = RenderSystem.getDevice().createBuffer(
                () -> "dorneno BlurConfig X", 130,
                blurConfigSize);
        }
        if (blurConfigUboY == null) {
            blurConfigUboY = RenderSystem.getDevice().createBuffer(
                () -> "dorneno BlurConfig Y", 130,
                blurConfigSize);
        }
    }

    private void ensureTempTarget(int w, int h) {
        // Rebuilt only when the size changes, and the old view and texture are closed first.
        if (blurTempTex == null || blurTempTex.getWidth(0) != w || blurTempTex.getHeight(0) != h) {
            closeView(blurTempView);
            closeTexture(blurTempTex);
            blurTempTex = RenderSystem.getDevice().createTexture("dorneno blurTemp",
                12,
                TextureFormat.RGBA8, w, h, 1, 1);
            blurTempView = RenderSystem.getDevice().createTextureView(blurTempTex);
        }
    }

    private void ensureOutputForRadius(int w, int h, int radius) {
        GpuTexture tex = blurredByRadius.get(radius);
        // On a resize the old view and texture are closed before the map entries are overwritten.
        if (tex == null || tex.getWidth(0) != w || tex.getHeight(0) != h) {
            if (tex != null) {
                closeView(blurredViewByRadius.get(radius));
                closeTexture(tex);
            }
            GpuTexture newTex = RenderSystem.getDevice().createTexture("dorneno blurred r=" + radius,
                12,
                TextureFormat.RGBA8, w, h, 1, 1);
            GpuTextureView newView = RenderSystem.getDevice().createTextureView(newTex);
            blurredByRadius.put(radius, newTex);
            blurredViewByRadius.put(radius, newView);
        }
    }

    /**
     * Per-tap weights for tap offsets 0..radius, normalized so the full
     * symmetric kernel sums to 1. Returned length is {@code radius + 1}.
     */
    private static float[] gaussian(int radius) {
        // A sigma of radius / 3 places the last tap at three sigma. For radius 3 the raw weights
        // are 1, 0.6065, 0.1353 and 0.0111. Their sum is 1 + 2 × 0.7529 = 2.5058, which gives
        // about 0.399, 0.242, 0.054 and 0.0044.
        radius = Math.max(0, Math.min(radius, MAX_RADIUS));
        float sigma = radius / 3.0f;
        // Returning early here avoids dividing by a sigma of zero.
        if (radius == 0) {
            return new float[]{1f};
        }
        float[] kernel = new float[radius + 1];
        float sum = 0f;
        for (int i = 0; i <= radius; i++) {
            float weight = (float) Math.exp(-0.5 * (float) (i * i) / (sigma * sigma));
            kernel[i] = weight;
            // Tap 0 appears once in the full symmetric kernel; taps 1..radius
            // appear on both sides. Sum carefully so the full kernel is
            // normalized (sums to 1).
            sum += (i == 0) ? weight : (2f * weight);
        }
        for (int i = 0; i <= radius; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    private static void uploadBlur(GpuBuffer ubo, float dx, float dy, int radius) {
        // Clamped here too, so the radius in the header matches the number of nonzero weights.
        radius = Math.max(0, Math.min(radius, MAX_RADIUS));
        float[] weights = gaussian(radius);
        try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
            .mapBuffer(ubo, false, true)) {
            Std140Builder b = Std140Builder.intoBuffer(map.data());
            // Direction, radius and padding packed as one vec4.
            b.putVec4(dx, dy, radius, 0.0f);
            // array weights[MAX_RADIUS+1], each scalar followed by 16-byte
            // alignment in std140 = stride 16.
            for (int i = 0; i <= MAX_RADIUS; i++) {
                // All 65 slots are written on every upload, and those past the radius are zeroed
                // so that weights from a larger earlier radius do not remain. This gives 16 + 65 ×
                // 16 = 1056 bytes.
                float w = (i <= radius) ? weights[i] : 0.0f;
                b.putFloat(w);
                b.align(16);
            }
        }
    }

    /**
     * These closers ignore null, which lets reset run on partly built state.
     */
    private static void closeView(GpuTextureView view) {
        if (view != null) {
            view.close();
        }
    }

    private static void closeTexture(GpuTexture tex) {
        if (tex != null) {
            tex.close();
        }
    }

    private static void closeBuffer(GpuBuffer buffer) {
        if (buffer != null) {
            buffer.close();
        }
    }
}
