// Stand-in for Minecraft's PlayerAbilities (class_1656), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_1656 {
    /** Whether the player is flying. */
    public boolean field_7479;
}
