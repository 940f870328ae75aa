// Stand-in for Minecraft's UniformType (class_10789), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** How a pipeline uniform is supplied. */
public enum class_10789 {
    /** A std140 uniform block backed by a buffer. */
    field_60031
}
