// Stand-in for Blaze3D's RenderPass, not the game: takes draw calls and records nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface RenderPass extends AutoCloseable {
    void setPipeline(RenderPipeline pipeline);

    void bindTexture(String name, GpuTextureView view, GpuSampler sampler);

    void setUniform(String name, GpuBuffer buffer);

    void setVertexBuffer(int slot, GpuBuffer buffer);

    void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 indexType);

    void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount);

    @Override
    void close();
}
