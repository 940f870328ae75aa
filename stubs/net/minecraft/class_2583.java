// Stand-in for Minecraft's Style (class_2583), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null, null, null, null, null, null, null);

    private final Integer color;
    private final Integer shadowColor;
    private final Boolean bold;
    private final Boolean underlined;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;
    private final String insertion;
    private final class_11719 font;

    private class_2583(Integer color, Integer shadowColor, Boolean bold, Boolean underlined,
                       class_2558 clickEvent, class_2568 hoverEvent, String insertion, class_11719 font) {
        this.color = color;
        this.shadowColor = shadowColor;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
        this.font = font;
    }

    public class_2558 method_10970() {
        return clickEvent;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public String method_10955() {
        return insertion;
    }

    public class_2583 method_36139(int rgb) {
        return new class_2583(rgb, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public class_2583 method_65302(int shadowArgb) {
        return new class_2583(color, shadowArgb, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public class_2583 method_10982(Boolean bold) {
        return new class_2583(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public class_2583 method_30938(Boolean underlined) {
        return new class_2583(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, shadowColor, bold, underlined, clickEvent, hoverEvent, insertion, font);
    }

    /** This style with every property it leaves unset taken from {@code parent}. */
    class_2583 withParent(class_2583 parent) {
        if (parent == null || parent == field_24360) {
            return this;
        }
        if (this == field_24360) {
            return parent;
        }
        return new class_2583(
                color != null ? color : parent.color,
                shadowColor != null ? shadowColor : parent.shadowColor,
                bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent,
                hoverEvent != null ? hoverEvent : parent.hoverEvent,
                insertion != null ? insertion : parent.insertion,
                font != null ? font : parent.font);
    }
}
