// Stand-in for Minecraft's SliderWidget (class_357), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

/**
 * A slider holding a value in [0, 1] ({@code field_22753}). Clicking or dragging puts the value under
 * the cursor, the arrow keys move it while focused; each change calls {@link #method_25344} (apply)
 * and {@link #method_25346} (update the message).
 */
public abstract class class_357 extends class_339 {
    protected double field_22753;

    protected class_357(int x, int y, int width, int height, class_2561 message, double value) {
        super(x, y, width, height, message);
        this.field_22753 = value;
    }

    protected abstract void method_25346();

    protected abstract void method_25344();

    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    protected void method_25349(class_11909 click, double deltaX, double deltaY) {
        setValueFromMouse(click.comp_4798());
    }

    @Override
    public void method_25357(class_11909 click) {
        class_310 client = class_310.method_1551();
        if (client != null) {
            method_25354(client.method_1483());
        }
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!field_22763 || !method_25370()) {
            return false;
        }
        int code = key.comp_4795();
        if (code == GLFW.GLFW_KEY_LEFT || code == GLFW.GLFW_KEY_RIGHT) {
            double step = 1.0 / Math.max(1, method_25368() - 8);
            setValue(field_22753 + (code == GLFW.GLFW_KEY_LEFT ? -step : step));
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

    private void setValueFromMouse(double mouseX) {
        setValue((mouseX - (method_46426() + 4)) / Math.max(1, method_25368() - 8));
    }

    private void setValue(double value) {
        double old = field_22753;
        field_22753 = Math.max(0.0, Math.min(1.0, value));
        if (old != field_22753) {
            method_25344();
        }
        method_25346();
    }
}
