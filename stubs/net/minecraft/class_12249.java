// Stand-in for Minecraft's render layer type (class_12249), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

/** A named render layer: what buffers and command queues sort geometry by. */
public final class class_12249 {
    /** Outline lines. */
    public static final class_12249 field_64042 = new class_12249("lines", class_290.field_1592);
    private static final class_12249 DEBUG_QUADS = new class_12249("debug_quads", class_290.field_1592);

    private final String name;
    private final VertexFormat format;

    private class_12249(String name, VertexFormat format) {
        this.name = name;
        this.format = format;
    }

    /** Translucent colored quads. */
    public static class_12249 method_76023() {
        return DEBUG_QUADS;
    }

    public VertexFormat getVertexFormat() {
        return format;
    }

    @Override
    public String toString() {
        return name;
    }
}
