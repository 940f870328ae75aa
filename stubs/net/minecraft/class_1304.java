// Stand-in for Minecraft's EquipmentSlot (class_1304), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The armour slots: feet, legs, chest, head. */
public enum class_1304 {
    field_6166,
    field_6172,
    field_6174,
    field_6169
}
