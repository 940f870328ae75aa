// Stand-in for Minecraft's MouseInput (class_11910), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A mouse button ({@code comp_4801}: 0 left, 1 right, 2 middle) and the modifier keys held. */
public record class_11910(int comp_4801, int modifiers) {
}
