// Stand-in for Blaze3D's CommandEncoder, not the game: checks its arguments, maps stand-in buffers, records nothing.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.HashMap;
import java.util.Map;
import java.util.OptionalDouble;
import java.util.OptionalInt;
import java.util.function.Supplier;

public final class CommandEncoder {
    private boolean passOpen;

    /**
     * In this stub a copy only checks its arguments and the pass state, and no texels move;
     * Blaze3D copies the region on the GPU.
     */
    public void copyTextureToTexture(GpuTexture source, GpuTexture destination, int mipLevel, int destX, int destY,
                                     int sourceX, int sourceY, int width, int height) {
        requireOpen(source);
        requireOpen(destination);
        if (passOpen) {
            throw new IllegalStateException("Cannot copy textures while a render pass is open");
        }
        if (source.getFormat() != destination.getFormat()) {
            throw new IllegalArgumentException("Texture formats differ: " + source.getFormat() + " vs "
                    + destination.getFormat());
        }
        if (sourceX < 0 || sourceY < 0 || destX < 0 || destY < 0 || width < 0 || height < 0
                || sourceX + width > source.getWidth(mipLevel) || sourceY + height > source.getHeight(mipLevel)
                || destX + width > destination.getWidth(mipLevel) || destY + height > destination.getHeight(mipLevel)) {
            throw new IllegalArgumentException("Copy region " + width + "x" + height + " is out of bounds");
        }
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor) {
        return createRenderPass(label, colorTarget, clearColor, null, OptionalDouble.empty());
    }

    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView colorTarget, OptionalInt clearColor,
                                      GpuTextureView depthTarget, OptionalDouble clearDepth) {
        if (colorTarget == null || colorTarget.isClosed() || colorTarget.texture().isClosed()) {
            throw new IllegalStateException("Color target missing or closed");
        }
        if (depthTarget != null && (depthTarget.isClosed() || depthTarget.texture().isClosed())) {
            throw new IllegalStateException("Depth target closed");
        }
        if (passOpen) {
            throw new IllegalStateException("Close the current render pass before opening a new one");
        }
        passOpen = true;
        return new Pass(label == null ? "" : label.get());
    }

    /**
     * This stub ignores the buffer's usage flags, so any open buffer can be mapped; Blaze3D also
     * refuses a mapping whose read or write access the buffer's usage does not allow.
     */
    public GpuBuffer.MappedView mapBuffer(GpuBuffer buffer, boolean read, boolean write) {
        if (buffer == null || buffer.isClosed()) {
            throw new IllegalStateException("Buffer missing or closed");
        }
        if (!read && !write) {
            throw new IllegalArgumentException("Map for neither reading nor writing");
        }
        return buffer.map();
    }

    private static void requireOpen(GpuTexture texture) {
        if (texture == null || texture.isClosed()) {
            throw new IllegalStateException("Texture missing or closed");
        }
    }

    /** A pass that keeps the state it was given and checks it at each draw. */
    private final class Pass implements RenderPass {
        private final String label;
        private final Map<String, GpuBuffer> uniforms = new HashMap<>();
        private final Map<String, GpuTextureView> textures = new HashMap<>();
        private RenderPipeline pipeline;
        private GpuBuffer vertexBuffer;
        private GpuBuffer indexBuffer;
        private VertexFormat.class_5595 indexType;
        private boolean closed;

        Pass(String label) {
            this.label = label;
        }

        private void requireOpenPass() {
            if (closed) {
                throw new IllegalStateException("Render pass " + label + " is closed");
            }
        }

        @Override
        public void setPipeline(RenderPipeline pipeline) {
            requireOpenPass();
            this.pipeline = pipeline;
        }

        @Override
        public void bindTexture(String name, GpuTextureView view, GpuSampler sampler) {
            requireOpenPass();
            if (view == null || view.isClosed() || sampler == null) {
                throw new IllegalArgumentException("Texture " + name + " missing, closed or without sampler");
            }
            textures.put(name, view);
        }

        @Override
        public void setUniform(String name, GpuBuffer buffer) {
            requireOpenPass();
            if (buffer == null || buffer.isClosed()) {
                throw new IllegalArgumentException("Uniform " + name + " missing or closed");
            }
            uniforms.put(name, buffer);
        }

        @Override
        public void setVertexBuffer(int slot, GpuBuffer buffer) {
            requireOpenPass();
            if (slot != 0) {
                throw new IllegalArgumentException("Only vertex buffer slot 0 exists");
            }
            vertexBuffer = buffer;
        }

        @Override
        public void setIndexBuffer(GpuBuffer buffer, VertexFormat.class_5595 indexType) {
            requireOpenPass();
            this.indexBuffer = buffer;
            this.indexType = indexType;
        }

        /**
         * This stub only checks that a pipeline, buffers, samplers and uniforms are in place and
         * that the index range fits, and then draws nothing; Blaze3D issues the draw.
         */
        @Override
        public void drawIndexed(int baseVertex, int firstIndex, int indexCount, int instanceCount) {
            requireOpenPass();
            if (pipeline == null) {
                throw new IllegalStateException("No pipeline set in " + label);
            }
            if (vertexBuffer == null || vertexBuffer.isClosed()) {
                throw new IllegalStateException("No vertex buffer in " + label);
            }
            if (indexBuffer == null || indexBuffer.isClosed() || indexType == null) {
                throw new IllegalStateException("No index buffer in " + label);
            }
            if ((long) (firstIndex + indexCount) * indexType.bytes() > indexBuffer.size()) {
                throw new IllegalArgumentException("Index range exceeds the index buffer in " + label);
            }
            for (String sampler : pipeline.getSamplers()) {
                if (!textures.containsKey(sampler)) {
                    throw new IllegalStateException("Sampler " + sampler + " of " + pipeline + " not bound");
                }
            }
            for (String uniform : pipeline.getUniforms().keySet()) {
                if (!uniforms.containsKey(uniform)) {
                    throw new IllegalStateException("Uniform " + uniform + " of " + pipeline + " not set");
                }
            }
        }

        @Override
        public void close() {
            if (!closed) {
                closed = true;
                passOpen = false;
            }
        }
    }
}
