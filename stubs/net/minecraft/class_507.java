// Stand-in for Minecraft's RecipeBookWidget (class_507), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_507 {
}
