// Stand-in for Minecraft's TagKey (class_6862), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A named tag of a registry; which values carry it is kept by the values themselves. */
public record class_6862<T>(class_2960 registry, class_2960 id) {
}
