// Stand-in for Blaze3D's GpuDevice, not the game: builds stand-in buffers, textures and encoders; draws nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.CompiledRenderPipeline;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.shaders.ShaderSource;
import com.mojang.blaze3d.shaders.ShaderType;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.textures.TextureFormat;

import java.nio.ByteBuffer;
import java.util.function.Supplier;

/**
 * A final class in this stub, whereas Blaze3D's GpuDevice is an interface implemented by its
 * OpenGL device.
 */
public final class GpuDevice {
    private final CommandEncoder encoder = new CommandEncoder();

    public GpuBuffer createBuffer(Supplier<String> label, int usage, long size) {
        return new GpuBuffer(label == null ? null : label.get(), usage, size);
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = createBuffer(label, usage, data.remaining());
        try (GpuBuffer.MappedView view = buffer.map()) {
            view.data().put(data.duplicate());
        }
        return buffer;
    }

    public GpuTexture createTexture(String label, int usage, TextureFormat format, int width, int height,
                                    int depthOrLayers, int mipLevels) {
        return new GpuTexture(label, usage, format, width, height, depthOrLayers, mipLevels);
    }

    public GpuTextureView createTextureView(GpuTexture texture) {
        return new GpuTextureView(texture, 0, texture.getMipLevels());
    }

    public CommandEncoder createCommandEncoder() {
        return encoder;
    }

    /** Looks up both shaders of {@code pipeline} through {@code source}; valid when both are found. */
    public CompiledRenderPipeline precompilePipeline(RenderPipeline pipeline, ShaderSource source) {
        // This only looks up the two shader sources and compiles nothing, unlike Blaze3D, which
        // builds a GPU program from them.
        String vertex = source.get(pipeline.getVertexShader(), ShaderType.VERTEX);
        String fragment = source.get(pipeline.getFragmentShader(), ShaderType.FRAGMENT);
        return new CompiledRenderPipeline(pipeline, vertex, fragment);
    }
}
