// Stand-in for Minecraft's NumberFormat (class_9022), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** How a score is shown. */
public interface class_9022 {
    class_5250 format(int value);
}
