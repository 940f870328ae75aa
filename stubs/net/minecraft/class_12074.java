// Stand-in for Minecraft's BlockOutlineRenderState (class_12074), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The block the outline is drawn around, and its shape. */
public record class_12074(class_2338 comp_4932, class_265 comp_4935) {
}
