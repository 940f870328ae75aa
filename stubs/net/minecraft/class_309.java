// Stand-in for Minecraft's Keyboard (class_309), not the game: the window's key and character callbacks, and the clipboard.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_309 {
    private String clipboard = "";

    /** Installs the key and character callbacks on the window, as the game does at start. */
    public void method_1472(long window) {
        GLFW.glfwSetKeyCallback(window, (handle, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetCharModsCallback(window, (handle, codepoint, mods) -> onChar(codepoint, mods));
    }

    /** A key event: to the open screen, else Escape pauses the game and other keys go to the key bindings. */
    private void onKey(int key, int scancode, int action, int mods) {
        class_310 client = class_310.method_1551();
        class_437 screen = client.field_1755;
        if (screen != null) {
            if (action != GLFW.GLFW_RELEASE) {
                screen.method_25404(new class_11908(key, scancode, mods));
            }
            return;
        }
        if (key == GLFW.GLFW_KEY_ESCAPE && action == GLFW.GLFW_PRESS && client.field_1687 != null) {
            client.method_20539(false);
            return;
        }
        class_3675.class_306 bound = new class_3675.class_306(class_3675.class_307.field_1668, key);
        class_304.setKeyPressed(bound, action != GLFW.GLFW_RELEASE);
        if (action == GLFW.GLFW_PRESS) {
            class_304.method_1420(bound);
        }
    }

    private void onChar(int codepoint, int mods) {
        class_437 screen = class_310.method_1551().field_1755;
        if (screen != null) {
            screen.method_25400(new class_11905(codepoint, mods));
        }
    }

    public void method_1455(String text) {
        this.clipboard = text;
    }

    public String method_1460() {
        return clipboard;
    }
}
