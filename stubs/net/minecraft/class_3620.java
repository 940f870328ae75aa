// Stand-in for Minecraft's MapColor (class_3620), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The colour a block shows on maps, 0xRRGGBB. */
public final class class_3620 {
    public final int field_16011;

    public class_3620(int rgb) {
        this.field_16011 = rgb;
    }
}
