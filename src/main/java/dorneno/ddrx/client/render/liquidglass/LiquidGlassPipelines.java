/*
 * Lazily builds and caches two GUI render pipelines, a liquid-glass and a frosted-glass overlay,
 * which share one fullscreen blit vertex shader and differ only in location and fragment program.
 * Each getter builds its pipeline on first call through buildPipeline, which also passes it to
 * DorneNoPipelinePrecompile before returning it. reset clears both caches so the next getter call
 * rebuilds. All public methods synchronize on the class, so the cached fields are read and written
 * under one lock.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_290;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.DorneNoPipelinePrecompile;

@Environment(EnvType.CLIENT)
public final class LiquidGlassPipelines {
    /**
     * Null until the matching getter first runs, and again after reset.
     */
    private static RenderPipeline liquidGlassGui;
    private static RenderPipeline frostedGlassGui;

    private LiquidGlassPipelines() {
    }

    public static synchronized RenderPipeline getOverlayPipeline() {
        if (liquidGlassGui == null) {
            liquidGlassGui = buildPipeline(
                    "pipeline/liquid_glass_overlay",
                    "program/liquid_glass_overlay");
        }
        return liquidGlassGui;
    }

    public static synchronized RenderPipeline getFrostedPipeline() {
        if (frostedGlassGui == null) {
            frostedGlassGui = buildPipeline(
                    "pipeline/frosted_glass_overlay",
                    "program/frosted_glass_overlay");
        }
        return frostedGlassGui;
    }

    /**
     * Only drops the cached references, so later getter calls construct and precompile fresh
     * pipelines.
     */
    public static synchronized void reset() {
        liquidGlassGui = null;
        frostedGlassGui = null;
    }

    private static RenderPipeline buildPipeline(String pipelineId, String fragmentShader) {
        // With no depth test, no depth write and no blending, each drawn fragment replaces the
        // target's color and alpha outright. Seven samplers and five uniform blocks are declared
        // for the fragment programs to bind.
        RenderPipeline pipeline = RenderPipeline.builder(class_10799.field_60125)
                .withLocation(DorneNo.id(pipelineId))
                .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                .withFragmentShader(DorneNo.id(fragmentShader))
                .withUniform("Projection", class_10789.field_60031)
                .withUniform("SamplerInfo", class_10789.field_60031)
                .withUniform("CustomUniforms", class_10789.field_60031)
                .withUniform("WidgetInfo", class_10789.field_60031)
                .withUniform("BgConfig", class_10789.field_60031)
                .withSampler("Sampler0")
                .withSampler("Sampler1")
                .withSampler("Sampler2")
                .withSampler("Sampler3")
                .withSampler("Sampler4")
                .withSampler("Sampler5")
                .withSampler("SamplerPreserve")
                .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                .withDepthWrite(false)
                .withoutBlend()
                .withColorWrite(true, true)
                .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                .build();
        // This runs while the calling getter still holds the class lock, so a concurrent getter
        // waits until the pipeline is both built and precompiled.
        DorneNoPipelinePrecompile.precompile(pipeline);
        return pipeline;
    }
}
