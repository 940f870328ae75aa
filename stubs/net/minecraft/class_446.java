// Stand-in for Minecraft's VideoOptionsScreen (class_446), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The video settings screen. */
public class class_446 extends class_4667 {
    public class_446(class_437 parent, class_310 client, class_315 options) {
        super(parent, options, class_2561.method_43471("options.videoTitle"));
    }
}
