// Stand-in for Minecraft's HoverEvent (class_2568), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public interface class_2568 {
}
