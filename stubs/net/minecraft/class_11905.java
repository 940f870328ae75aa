// Stand-in for Minecraft's CharInput (class_11905), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A typed character: its code point and the modifier keys held. */
public record class_11905(int codepoint, int modifiers) {
}
