// Stand-in for Minecraft's OrderedText (class_5481), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

@FunctionalInterface
public interface class_5481 {
    /** Gives each (index, style, code point) to the visitor in order; false when the visitor stopped early. */
    boolean accept(class_5224 visitor);
}
