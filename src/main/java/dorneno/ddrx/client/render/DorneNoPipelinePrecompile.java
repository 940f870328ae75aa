package dorneno.ddrx.client.render;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/**
 * Shader precompilation helpers.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoPipelinePrecompile {
    private DorneNoPipelinePrecompile() {
    }

    /**
     * Force-compiles a single pipeline on the render thread from DorneNo's own
     * shader sources. Skips gracefully if sources aren't ready yet.
     *
     * @param pipeline the pipeline to compile
     * @throws IllegalStateException if compilation fails
     */
    public static void precompile(RenderPipeline pipeline) {
        if (pipeline == null) {
            return;
        }
        DorneNoShaderSources.Source source = DorneNoShaderSources.current();
        if (source == null) {
            DorneNo.LOGGER.debug("[DorneNo] Skipping pipeline precompile — shader sources not ready yet");
            return;
        }
        RenderSystem.assertOnRenderThread();
        if (!RenderSystem.getDevice().precompilePipeline(pipeline, source::get).isValid()) {
            throw new IllegalStateException("Shader compilation failed: " + pipeline.getLocation());
        }
    }
}
