// Stand-in for Minecraft's Overlay (class_4071), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public abstract class class_4071 {
}
