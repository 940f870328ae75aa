// Stand-in for Minecraft's TextWidget (class_7842), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A line of text placed on a screen; it shows its message and takes no input. */
public class class_7842 extends class_339 {
    private final class_327 font;

    public class_7842(int x, int y, int width, int height, class_2561 message, class_327 font) {
        super(x, y, width, height, message);
        this.font = font;
        this.field_22763 = false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        class_2561 message = method_25369();
        if (message != null) {
            // Text wider than the widget overflows here; Minecraft's TextWidget trims it with an
            // ellipsis.
            int textX = method_46426() + (method_25368() - font.method_27525(message)) / 2;
            int textY = method_46427() + (method_25364() - font.field_2000) / 2;
            context.method_51439(font, message, textX, textY, 0xFFFFFFFF, true);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
