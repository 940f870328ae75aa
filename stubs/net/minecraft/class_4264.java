// Stand-in for Minecraft's PressableWidget (class_4264), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/** A widget pressed by a left click, or by Enter or Space while focused; it shows its message. */
public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    /** What a press does. */
    public abstract void method_25306();

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            method_25354(client.method_1483());
        }
        method_25306();
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!field_22763 || !field_22764 || !method_25370()) {
            return false;
        }
        int code = key.comp_4795();
        if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_SPACE || code == GLFW.GLFW_KEY_KP_ENTER) {
            method_25348(new class_11909(method_46426(), method_46427(), new class_11910(0, key.modifiers())), false);
            return true;
        }
        return false;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        drawCenteredMessage(context);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
