// Stand-in for Minecraft's Mouse (class_312), not the game: the window's cursor, button and scroll callbacks, and the look deltas.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_312 {
    private double field_1789;
    private double field_1787;
    private double x;
    private double y;
    private int pressedButton = -1;
    private long lastClickTime;
    private int lastClickButton = -1;
    private class_437 lastClickScreen;

    /** Installs the cursor, button and scroll callbacks on the window, as the game does at start. */
    public void method_1607(long window) {
        GLFW.glfwSetCursorPosCallback(window, (handle, cx, cy) -> onCursorPos(cx, cy));
        GLFW.glfwSetMouseButtonCallback(window, (handle, button, action, mods) ->
                method_1601(handle, new class_11910(button, mods), action));
        GLFW.glfwSetScrollCallback(window, this::method_1598);
    }

    private void onCursorPos(double cx, double cy) {
        double dx = cx - x;
        double dy = cy - y;
        x = cx;
        y = cy;
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        if (screen != null && pressedButton >= 0) {
            class_1041 window = client.method_22683();
            screen.method_25403(new class_11909(method_68879(window), method_68883(window), new class_11910(pressedButton, 0)),
                    dx / window.method_4495(), dy / window.method_4495());
        } else if (screen == null) {
            field_1789 += dx;
            field_1787 += dy;
        }
    }

    /** A button event: clicks and releases to the open screen, else the mouse key bindings. */
    private void method_1601(long window, class_11910 button, int action) {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        if (screen != null) {
            class_11909 click = new class_11909(method_68879(client.method_22683()), method_68883(client.method_22683()), button);
            if (action == GLFW.GLFW_PRESS) {
                pressedButton = button.comp_4801();
                long now = System.currentTimeMillis();
                // A second press of the same button on the same screen within 250 ms is a double click.
                boolean doubleClick = lastClickButton == pressedButton && lastClickScreen == screen && now - lastClickTime < 250;
                lastClickTime = now;
                lastClickButton = pressedButton;
                lastClickScreen = screen;
                screen.method_25402(click, doubleClick);
            } else {
                pressedButton = -1;
                screen.method_25406(click);
            }
            return;
        }
        class_3675.class_306 bound = new class_3675.class_306(class_3675.class_307.field_1672, button.comp_4801());
        class_304.setKeyPressed(bound, action == GLFW.GLFW_PRESS);
        if (action == GLFW.GLFW_PRESS) {
            class_304.method_1420(bound);
        }
    }

    private void method_1598(long window, double horizontal, double vertical) {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25401(method_68879(client.method_22683()), method_68883(client.method_22683()), horizontal, vertical);
        }
    }

    public double method_68879(class_1041 window) {
        return x / window.method_4495();
    }

    public double method_68883(class_1041 window) {
        return y / window.method_4495();
    }

    public boolean method_1613() {
        return GLFW.glfwGetInputMode(class_310.method_1551().method_22683().method_4490(), GLFW.GLFW_CURSOR) == GLFW.GLFW_CURSOR_DISABLED;
    }

    /** Locks the cursor in a world with no screen open, as the game does; frees it otherwise. */
    public void setCursorLocked(boolean locked) {
        class_1041 window = class_310.method_1551().method_22683();
        if (locked != method_1613()) {
            // Locking or freeing the cursor puts it in the middle of the window, as the game does.
            x = window.method_4486() * window.method_4495() / 2.0;
            y = window.method_4502() * window.method_4495() / 2.0;
            GLFW.glfwSetCursorPos(window.method_4490(), x, y);
        }
        GLFW.glfwSetInputMode(window.method_4490(), GLFW.GLFW_CURSOR,
                locked ? GLFW.GLFW_CURSOR_DISABLED : GLFW.GLFW_CURSOR_NORMAL);
    }
}
