// Stand-in for Minecraft's Pool (class_9920), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The game renderer's pool of reusable render targets. */
public class class_9920 implements class_9922 {
}
