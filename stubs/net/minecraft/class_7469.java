// Stand-in for Minecraft's MessageSignatureData (class_7469), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_7469 {
}
