// Stand-in for Minecraft's KeyInput (class_11908), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A key press: the GLFW key ({@code comp_4795}), its scancode and the modifier keys held. */
public record class_11908(int comp_4795, int scancode, int modifiers) {
}
