/*
 * Builds the full-screen motion blur render pipeline once and caches it in a static field. The
 * first get() builds and precompiles it, and later calls return the same object. reset() drops it
 * so the next get() rebuilds it. Both methods are synchronized, so a reset cannot interleave with
 * a build.
 */
package dorneno.ddrx.client.render.motionblur;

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
public final class MotionBlurPipelines {
    private static RenderPipeline pipeline;

    private MotionBlurPipelines() {
    }

    /**
     * Depth testing, depth writes and blending are all off, so the fragment output replaces the
     * target colour outright. MotionBlurConfig and DiffuseSampler must match the names the draw
     * binds.
     */
    public static synchronized RenderPipeline get() {
        if (pipeline == null) {
            pipeline =
                    RenderPipeline.builder(class_10799.field_60125)
                            .withLocation(DorneNo.id("pipeline/motion_blur"))
                            .withVertexShader(DorneNo.id("core/blit_fullscreen"))
                            .withFragmentShader(DorneNo.id("program/motion_blur"))
                            .withUniform("MotionBlurConfig", class_10789.field_60031)
                            .withSampler("DiffuseSampler")
                            .withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
                            .withDepthWrite(false)
                            .withoutBlend()
                            .withColorWrite(true, true)
                            .withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
                            .build();
            DorneNoPipelinePrecompile.precompile(pipeline);
        }
        return pipeline;
    }

    /**
     * The pipeline is rebuilt and precompiled again on the next get().
     */
    public static synchronized void reset() {
        pipeline = null;
    }
}
