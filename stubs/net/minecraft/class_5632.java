// Stand-in for Minecraft's TooltipData (class_5632), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public interface class_5632 {
}
