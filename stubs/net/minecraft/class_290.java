// Stand-in for Minecraft's VertexFormats (class_290), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;

public final class class_290 {
    /** Position only: three floats. */
    public static final VertexFormat field_1592 = new VertexFormat("position", List.of("Position"), 12);
    /** Position, texture coordinates and a packed color. */
    public static final VertexFormat field_1575 = new VertexFormat("position_tex_color",
            List.of("Position", "UV0", "Color"), 24);

    private class_290() {
    }
}
