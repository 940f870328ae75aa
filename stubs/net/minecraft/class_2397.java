// Stand-in for Minecraft's LeavesBlock (class_2397), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_2397 extends class_2248 {
    public class_2397(class_2960 id, class_3620 mapColor) {
        super(id, mapColor, false, false, class_2246.NO_FLUID);
    }
}
