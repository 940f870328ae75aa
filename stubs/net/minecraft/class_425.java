// Stand-in for Minecraft's SplashOverlay (class_425), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_425 extends class_4071 {
}
