// Stand-in for Minecraft's GrassBlock (class_2372), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_2372 extends class_2248 {
    public class_2372(class_2960 id, class_3620 mapColor) {
        super(id, mapColor, true, false, class_2246.NO_FLUID);
    }
}
