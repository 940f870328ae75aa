// Stand-in for Minecraft's WorldRenderState (class_11658), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** What a frame extracted from the world for drawing. */
public class class_11658 {
    public final class_12075 field_63082 = new class_12075();
}
