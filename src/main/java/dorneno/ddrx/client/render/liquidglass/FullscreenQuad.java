/*
 * Lazily builds and caches one GPU vertex buffer holding a unit quad from (0,0) to (1,1) at z 0,
 * shared through get. indexBuffer supplies RenderSystem's sequential index buffer for draw mode
 * field_27382. The first get copies the vertices into native memory, creates the buffer from it
 * and frees the copy, and later calls return the cached buffer. reset closes and clears it so the
 * next get rebuilds it.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.nio.ByteBuffer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.system.MemoryUtil;

@Environment(EnvType.CLIENT)
public final class FullscreenQuad {
    private static GpuBuffer buffer;

    private FullscreenQuad() {
    }

    public static GpuBuffer get() {
        if (buffer == null) {
            float[] vertices = {
                    0.0F, 0.0F, 0.0F,
                    1.0F, 0.0F, 0.0F,
                    1.0F, 1.0F, 0.0F,
                    0.0F, 1.0F, 0.0F
            };
            int stride = 3 * Float.BYTES;
            // Twelve floats of 4 bytes give 48 bytes, which is four vertices of three floats each.
            int size = vertices.length * Float.BYTES;
            ByteBuffer data = MemoryUtil.memAlloc(size);
            for (float v : vertices) {
                data.putFloat(v);
            }
            // flip sets the limit to 48 and the position to 0, so createBuffer reads every written
            // byte from the start.
            data.flip();
            // 32 = vertex buffer usage
            buffer = RenderSystem.getDevice().createBuffer(
                    () -> "dorneno fullscreen quad",
                    32,
                    data);
            // memAlloc memory is not garbage collected, so it is released here once createBuffer
            // has returned.
            MemoryUtil.memFree(data);
        }
        return buffer;
    }

    public static RenderSystem.class_5590 indexBuffer() {
        return RenderSystem.getSequentialBuffer(VertexFormat.class_5596.field_27382);
    }

    public static void reset() {
        // The null check makes reset do nothing when no buffer was built or it was already reset.
        if (buffer != null) {
            buffer.close();
            buffer = null;
        }
    }
}
