// Stand-in for Minecraft's Monitor (class_313), not the game: a GLFW monitor's handle, position and mode.
package net.minecraft;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWVidMode;

public class class_313 {
    private final long handle;

    public class_313(long handle) {
        this.handle = handle;
    }

    public long method_1622() {
        return handle;
    }

    public int method_1616() {
        int[] x = new int[1];
        GLFW.glfwGetMonitorPos(handle, x, new int[1]);
        return x[0];
    }

    public int method_1618() {
        int[] y = new int[1];
        GLFW.glfwGetMonitorPos(handle, new int[1], y);
        return y[0];
    }

    public class_319 method_1617() {
        // Read from GLFW on each call; the game returns a cached mode.
        GLFWVidMode mode = GLFW.glfwGetVideoMode(handle);
        return new class_319(mode.width(), mode.height());
    }
}
