// Stand-in for Minecraft's StyledNumberFormat (class_9025), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The number as digits, in a style. */
public class class_9025 implements class_9022 {
    public static final class_9025 field_47567 = new class_9025(class_2583.field_24360.method_36139(0xFF5555));

    private final class_2583 style;

    public class_9025(class_2583 style) {
        this.style = style;
    }

    @Override
    public class_5250 format(int value) {
        return class_2561.method_43470(Integer.toString(value)).method_10862(style);
    }
}
