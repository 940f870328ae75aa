// Stand-in for Minecraft's ChatHudLine (class_303), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A chat line: the HUD tick it was added on, its text, and the optional signature and indicator. */
public record class_303(int comp_892, class_2561 comp_893, class_7469 signature, class_7591 indicator) {
}
