// Stand-in for Minecraft's MessageIndicator (class_7591), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_7591 {
}
