// Stand-in for Minecraft's CreditsAndAttributionScreen (class_8219), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The credits and attribution screen. */
public class class_8219 extends class_4667 {
    public class_8219(class_437 parent) {
        super(parent, class_310.method_1551().field_1690, class_2561.method_43471("credits_and_attribution.screen.title"));
    }
}
