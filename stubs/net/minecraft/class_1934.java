// Stand-in for Minecraft's GameMode (class_1934), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Game modes; survival is the one the code names. */
public enum class_1934 {
    field_9215
}
