// Stand-in for Blaze3D's RenderSystem, not the game: hands out the stand-in GPU device.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumMap;
import java.util.Map;

public final class RenderSystem {
    private static final int USAGE_INDEX = 64;
    private static final int USAGE_UNIFORM = 128;
    private static final int PROJECTION_SIZE = 64;

    private static final GpuDevice DEVICE = new GpuDevice();
    private static final SamplerCache SAMPLERS = new SamplerCache();
    private static final Map<VertexFormat.class_5596, class_5590> SEQUENTIAL =
            new EnumMap<>(VertexFormat.class_5596.class);
    private static volatile Thread renderThread;
    private static GpuBuffer projection;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    public static SamplerCache getSamplerCache() {
        return SAMPLERS;
    }

    /** The first thread that asks becomes the render thread; any other thread fails the check. */
    public static void assertOnRenderThread() {
        Thread current = Thread.currentThread();
        // In this stub the first caller becomes the render thread, whereas Blaze3D's RenderSystem
        // fixes that thread when it is initialized, so a first call from another thread fails
        // there.
        if (renderThread == null) {
            synchronized (RenderSystem.class) {
                if (renderThread == null) {
                    renderThread = current;
                }
            }
        }
        if (renderThread != current) {
            throw new IllegalStateException("Rendersystem called from wrong thread " + current.getName()
                    + " (render thread is " + renderThread.getName() + ")");
        }
    }

    /** Sets the uniforms every pipeline gets: the projection matrix block. */
    public static void bindDefaultUniforms(RenderPass pass) {
        // Only Projection is bound here, to a buffer that is never written, whereas Blaze3D also
        // binds Fog, Globals and Lighting and fills Projection with the current projection matrix.
        if (projection == null || projection.isClosed()) {
            projection = DEVICE.createBuffer(() -> "Projection", USAGE_UNIFORM, PROJECTION_SIZE);
        }
        pass.setUniform("Projection", projection);
    }

    public static class_5590 getSequentialBuffer(VertexFormat.class_5596 mode) {
        synchronized (SEQUENTIAL) {
            return SEQUENTIAL.computeIfAbsent(mode, class_5590::new);
        }
    }

    /** An index buffer holding the sequential index pattern of one draw mode, grown on demand. */
    public static final class class_5590 {
        private final VertexFormat.class_5596 mode;
        private GpuBuffer buffer;
        private VertexFormat.class_5595 indexType = VertexFormat.class_5595.SHORT;
        private int indexCount;

        class_5590(VertexFormat.class_5596 mode) {
            this.mode = mode;
        }

        /** An index buffer with at least {@code requiredIndices} indices. */
        public GpuBuffer method_68274(int requiredIndices) {
            if (buffer == null || buffer.isClosed() || indexCount < requiredIndices) {
                int per = mode.indicesPerPrimitive();
                int count = Math.max(per, (requiredIndices + per - 1) / per * per);
                int maxIndex = mode.sequentialIndex(count - 1);
                VertexFormat.class_5595 type = maxIndex > 0xFFFF ? VertexFormat.class_5595.INT
                        : VertexFormat.class_5595.SHORT;
                ByteBuffer data = ByteBuffer.allocate(count * type.bytes()).order(ByteOrder.nativeOrder());
                for (int i = 0; i < count; i++) {
                    int index = mode.sequentialIndex(i);
                    if (type == VertexFormat.class_5595.INT) {
                        data.putInt(index);
                    } else {
                        data.putShort((short) index);
                    }
                }
                data.flip();
                if (buffer != null) {
                    buffer.close();
                }
                buffer = DEVICE.createBuffer(() -> "Auto storage index buffer for " + mode, USAGE_INDEX, data);
                indexType = type;
                indexCount = count;
            }
            return buffer;
        }

        public VertexFormat.class_5595 method_31924() {
            return indexType;
        }
    }
}
