// Stand-in for Minecraft's Element (class_364), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Something on a screen that takes the player's input; every input is ignored unless overridden. */
public interface class_364 {
    default boolean method_25402(class_11909 click, boolean doubleClick) {
        return false;
    }

    default boolean method_25406(class_11909 click) {
        return false;
    }

    default boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return false;
    }

    default boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        return false;
    }

    default boolean method_25404(class_11908 key) {
        return false;
    }

    default boolean method_25400(class_11905 input) {
        return false;
    }

    default boolean method_25405(double mouseX, double mouseY) {
        return false;
    }

    void method_25365(boolean focused);

    boolean method_25370();
}
