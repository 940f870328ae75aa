// Stand-in for Minecraft's TooltipComponent (class_5684), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** One part of an item tooltip: its size for a font, and what it draws at a position. */
public interface class_5684 {
    int method_32661(class_327 font);

    int method_32664(class_327 font);

    default void method_32666(class_327 font, int x, int y, int width, int height, class_332 context) {
    }
}
