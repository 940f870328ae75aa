// Stand-in for Minecraft's TextIconButtonWidget (class_8662), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A button that shows an icon sprite next to (or instead of) its message. */
public class class_8662 extends class_4185 {
    protected final class_2960 icon;

    public class_8662(int x, int y, int width, int height, class_2561 message, class_2960 icon, class_4241 onPress) {
        super(x, y, width, height, message, onPress);
        this.icon = icon;
    }
}
