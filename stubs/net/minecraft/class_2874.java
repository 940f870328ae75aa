// Stand-in for Minecraft's DimensionType (class_2874), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A dimension's type: whether it has a ceiling. */
public record class_2874(boolean comp_643) {
}
