// Stand-in for Minecraft's ObjectAllocator (class_9922), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Hands out temporary render targets to post chains. */
public interface class_9922 {
}
