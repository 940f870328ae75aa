// Stand-in for Minecraft's SkinTextures (class_8685), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A player skin: its texture and whether the model is slim. */
public record class_8685(class_2960 texture, boolean slim) {
}
