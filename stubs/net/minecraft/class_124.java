// Stand-in for Minecraft's Formatting (class_124), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public enum class_124 {
}
