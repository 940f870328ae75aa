// Stand-in for Minecraft's a newer Minecraft class (class_11247), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import org.joml.Matrix3x2f;

/** A line of text placed on the GUI: font, text, pose, position, colours, shadow, a second flag and an optional clip. */
public record class_11247(class_327 font, class_5481 text, Matrix3x2f pose, int x, int y, int color,
                          int backgroundColor, boolean shadow, boolean secondFlag, class_8030 clipBounds) {
}
