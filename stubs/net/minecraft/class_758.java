// Stand-in for Minecraft's BackgroundRenderer (class_758), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_758 {
}
