// Stand-in for Minecraft's RenderPipelines (class_10799), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.vertex.VertexFormat;

/** The built-in pipelines and snippets the mod builds on. */
public final class class_10799 {
    /** Snippet with the projection uniform block every pipeline gets through RenderSystem's default uniforms. */
    public static final RenderPipeline.Snippet field_60125 = RenderPipeline.builder()
            .withUniform("Projection", class_10789.field_60031)
            .buildSnippet();

    /** The textured GUI quad pipeline. */
    public static final RenderPipeline field_56883 = RenderPipeline.builder(field_60125)
            .withLocation(class_2960.method_60655("minecraft", "pipeline/gui_textured"))
            .withVertexShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withFragmentShader(class_2960.method_60655("minecraft", "core/position_tex_color"))
            .withSampler("Sampler0")
            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
            .withDepthWrite(false)
            .withVertexFormat(class_290.field_1575, VertexFormat.class_5596.field_27382)
            .build();

    private class_10799() {
    }
}
