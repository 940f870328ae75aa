// Stand-in for Minecraft's Frustum (class_4604), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_4604 {
}
