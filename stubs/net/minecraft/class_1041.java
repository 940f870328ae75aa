// Stand-in for Minecraft's Window (class_1041), not the game: a real hidden GLFW window (no client API), 1280x720, GUI scale 2.
package net.minecraft;

import org.lwjgl.glfw.GLFW;

public class class_1041 {
    private static final int GUI_SCALE = 2;

    private final long handle;
    private int field_5175;
    private int field_5185;
    private int field_5174;
    private int field_5184;
    private boolean field_5191;
    private boolean field_5177;
    private int field_5183;
    private int field_5198;
    private int field_5182;
    private int field_5197;
    private int framebufferWidth;
    private int framebufferHeight;

    public class_1041() {
        if (!GLFW.glfwInit()) {
            throw new IllegalStateException("GLFW could not start: run under an X display (xvfb-run -a)");
        }
        GLFW.glfwDefaultWindowHints();
        // No OpenGL context is created, unlike the game's window, which makes one to render into.
        GLFW.glfwWindowHint(GLFW.GLFW_CLIENT_API, GLFW.GLFW_NO_API);
        GLFW.glfwWindowHint(GLFW.GLFW_VISIBLE, GLFW.GLFW_FALSE);
        this.handle = GLFW.glfwCreateWindow(1280, 720, "DorneNo stand-in", 0L, 0L);
        if (handle == 0L) {
            throw new IllegalStateException("GLFW could not create the window");
        }
        this.field_5182 = this.field_5174 = 1280;
        this.field_5197 = this.field_5184 = 720;
        method_4483();
    }

    public long method_4490() {
        return handle;
    }

    public class_313 method_20831() {
        long monitor = GLFW.glfwGetPrimaryMonitor();
        return monitor == 0L ? null : new class_313(monitor);
    }

    public int method_4486() {
        // This halves and rounds down, so a 1281-pixel framebuffer gives 640, whereas the game
        // rounds up to 641 and takes its scale from the GUI scale option.
        return framebufferWidth / GUI_SCALE;
    }

    public int method_4502() {
        return framebufferHeight / GUI_SCALE;
    }

    public int method_4495() {
        return GUI_SCALE;
    }

    public int method_22092() {
        class_313 monitor = method_20831();
        return monitor == null ? 60 : GLFW.glfwGetVideoMode(monitor.method_1622()).refreshRate();
    }

    public void method_35642(int width) {
        this.framebufferWidth = width;
    }

    public void method_35643(int height) {
        this.framebufferHeight = height;
    }

    /** Toggles fullscreen, as F11 does. */
    public void method_4500() {
        this.field_5191 = !this.field_5191;
        method_4479();
    }

    /** Applies the fullscreen flag: the monitor's mode when on, the remembered windowed placement when off. */
    private void method_4479() {
        boolean wasFullscreen = GLFW.glfwGetWindowMonitor(handle) != 0L;
        if (field_5191) {
            class_313 monitor = method_20831();
            if (monitor == null) {
                return;
            }
            if (!wasFullscreen) {
                field_5175 = field_5183;
                field_5185 = field_5198;
                field_5174 = field_5182;
                field_5184 = field_5197;
            }
            class_319 mode = monitor.method_1617();
            field_5183 = 0;
            field_5198 = 0;
            field_5182 = mode.method_1668();
            field_5197 = mode.method_1669();
            GLFW.glfwSetWindowMonitor(handle, monitor.method_1622(), 0, 0, field_5182, field_5197, GLFW.GLFW_DONT_CARE);
        } else {
            field_5183 = field_5175;
            field_5198 = field_5185;
            field_5182 = field_5174;
            field_5197 = field_5184;
            GLFW.glfwSetWindowMonitor(handle, 0L, field_5183, field_5198, field_5182, field_5197, GLFW.GLFW_DONT_CARE);
        }
        field_5177 = field_5191;
        method_4483();
    }

    /** Reads the framebuffer size from GLFW. */
    private void method_4483() {
        GLFW.glfwPollEvents();
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetFramebufferSize(handle, w, h);
        this.framebufferWidth = w[0] > 0 ? w[0] : field_5182;
        this.framebufferHeight = h[0] > 0 ? h[0] : field_5197;
    }
}
