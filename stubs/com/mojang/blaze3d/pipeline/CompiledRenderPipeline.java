// Stand-in for Blaze3D's CompiledRenderPipeline, not the game: a pipeline with the shader text it was given.
package com.mojang.blaze3d.pipeline;

public final class CompiledRenderPipeline {
    private final RenderPipeline pipeline;
    private final String vertexSource;
    private final String fragmentSource;

    public CompiledRenderPipeline(RenderPipeline pipeline, String vertexSource, String fragmentSource) {
        this.pipeline = pipeline;
        this.vertexSource = vertexSource;
        this.fragmentSource = fragmentSource;
    }

    public RenderPipeline pipeline() {
        return pipeline;
    }

    /** True when both shader sources were found and are not blank. */
    public boolean isValid() {
        return vertexSource != null && !vertexSource.isBlank() && fragmentSource != null && !fragmentSource.isBlank();
    }
}
