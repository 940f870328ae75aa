// Stand-in for Minecraft's ScreenRect (class_8030), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A rectangle on the GUI, in scaled pixels. */
public record class_8030(int x, int y, int width, int height) {
}
