// Stand-in for Minecraft's EntryListWidget (class_350), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public abstract class class_350<E> {
}
