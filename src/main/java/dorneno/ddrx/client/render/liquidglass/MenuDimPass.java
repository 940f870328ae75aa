/*
 * Draws a full-screen dimming overlay onto a render target by sampling a scene texture through a
 * lazily built pipeline and a small uniform buffer that holds the dim amount. draw first calls
 * ensurePipeline to create both on first use, then writes the clamped dim value and issues one
 * indexed draw of the shared full-screen quad. reset clears the pipeline and closes the buffer, so
 * the next draw rebuilds both.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.DepthTestFunction;
import com.mojang.blaze3d.systems.RenderPass;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;
import java.util.OptionalInt;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10789;
import net.minecraft.class_10799;
import net.minecraft.class_276;
import net.minecraft.class_290;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.render.GpuCompat;
import dorneno.ddrx.client.render.DorneNoPipelinePrecompile;

/** Full-screen dimming overlay drawn onto the main render target from a scene texture. */
@Environment(EnvType.CLIENT)
public final class MenuDimPass {
	private static RenderPipeline pipeline;
	private static GpuBuffer dimInfo;

	private MenuDimPass() {
	}

	/**
	 * Closing the buffer and nulling both fields leaves ensurePipeline to recreate them on the
	 * next draw.
	 */
	public static void reset() {
		pipeline = null;
		if (dimInfo != null) {
			dimInfo.close();
			dimInfo = null;
		}
	}

	public static void draw(class_276 main, GpuTextureView sceneView, float dim) {
		// A dim at or below 0.001 draws nothing. Values above 1 are not rejected here but clamped
		// when written below.
		if (main == null || sceneView == null || dim <= 0.001f) {
			return;
		}

		ensurePipeline();
		GpuTextureView colorView = main.method_71639();
		GpuTextureView depthView = main.method_71640();
		if (colorView == null) {
			return;
		}

		// The uniform is written before the pass opens, so the draw sees this call's value. For
		// example, a dim of 1.7 is stored as 1.0.
		try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(dimInfo, false, true)) {
			Std140Builder.intoBuffer(map.data()).putFloat(Math.max(0.0f, Math.min(1.0f, dim)));
		}

		GpuBuffer quadVB = FullscreenQuad.get();
		RenderSystem.class_5590 quadIBInfo = FullscreenQuad.indexBuffer();
		// Six indices match the count passed to drawIndexed below.
		GpuBuffer quadIB = quadIBInfo.method_68274(6);
		VertexFormat.class_5595 indexType = quadIBInfo.method_31924();

		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(
				() -> "dorneno menu dim", colorView, OptionalInt.empty(), depthView, OptionalDouble.empty())) {
			pass.setPipeline(pipeline);
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DimInfo", dimInfo);
			GpuCompat.bind(pass, "DiffuseSampler", sceneView, FilterMode.LINEAR);
			pass.setVertexBuffer(0, quadVB);
			pass.setIndexBuffer(quadIB, indexType);
			pass.drawIndexed(0, 0, 6, 1);
		}
	}

	private static void ensurePipeline() {
		if (pipeline == null) {
			pipeline = RenderPipeline.builder(class_10799.field_60125)
					.withLocation(DorneNo.id("pipeline/menu_dim"))
					.withVertexShader(DorneNo.id("core/blit_fullscreen"))
					.withFragmentShader(DorneNo.id("program/menu_dim"))
					.withUniform("DimInfo", class_10789.field_60031)
					.withSampler("DiffuseSampler")
					.withDepthTestFunction(DepthTestFunction.NO_DEPTH_TEST)
					.withDepthWrite(false)
					.withoutBlend()
					.withColorWrite(true, true)
					.withVertexFormat(class_290.field_1592, VertexFormat.class_5596.field_27382)
					.build();
			DorneNoPipelinePrecompile.precompile(pipeline);
		}

		if (dimInfo == null) {
			Std140SizeCalculator calc = new Std140SizeCalculator();
			calc.putFloat();
			// The size comes from the std140 layout of one float but is padded to at least 16
			// bytes, so 4 becomes 16.
			dimInfo = RenderSystem.getDevice().createBuffer(() -> "dorneno DimInfo", 130, Math.max(16, calc.get()));
		}
	}
}
