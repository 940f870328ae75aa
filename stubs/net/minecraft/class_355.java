// Stand-in for Minecraft's PlayerListHud (class_355), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The tab list of the in-game HUD. */
public class class_355 {
}
