// Stand-in for Minecraft's CharacterVisitor (class_5224), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

@FunctionalInterface
public interface class_5224 {
    /** One character: its index in the text, its style and its code point; false stops the visit. */
    boolean accept(int index, class_2583 style, int codePoint);
}
