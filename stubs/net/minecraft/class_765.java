// Stand-in for Minecraft's LightmapTextureManager (class_765), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_765 {
}
