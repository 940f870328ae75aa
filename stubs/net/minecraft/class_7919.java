// Stand-in for Minecraft's Tooltip (class_7919), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A widget's tooltip: the text shown while hovering it. */
public final class class_7919 {
    private final class_2561 text;

    private class_7919(class_2561 text) {
        this.text = text;
    }

    public static class_7919 method_47407(class_2561 text) {
        return new class_7919(text);
    }

    public class_2561 text() {
        return text;
    }
}
