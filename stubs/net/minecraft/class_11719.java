// Stand-in for Minecraft's a newer Minecraft class (class_11719), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Where a style's glyphs come from. */
public interface class_11719 {
    /** Glyphs from the font with this id. */
    public record class_11721(class_2960 id) implements class_11719 {
    }
}
