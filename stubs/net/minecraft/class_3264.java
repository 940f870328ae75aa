// Stand-in for Minecraft's ResourceType (class_3264), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public enum class_3264 {
    /** The client's assets. */
    field_14188
}
