// Stand-in for Minecraft's VideoMode (class_319), not the game: a monitor's mode size.
package net.minecraft;

public class class_319 {
    private final int width;
    private final int height;

    public class_319(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int method_1668() {
        return width;
    }

    public int method_1669() {
        return height;
    }
}
