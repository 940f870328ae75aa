// Stand-in for Minecraft's NarrationMessageBuilder (class_6382), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Collects what a narrator would read for a widget. */
public interface class_6382 {
    void put(class_2561 text);
}
