// Stand-in for Minecraft's SimpleFramebuffer (class_6367), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public class class_6367 extends class_276 {
    public class_6367(String label, int width, int height, boolean useDepth) {
        super(label, useDepth);
        method_1234(width, height);
    }

    /** The host's main target: color and depth. */
    public class_6367(int width, int height) {
        this("Main", width, height, true);
    }
}
