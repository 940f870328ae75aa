/*
 * Switches a GLFW window to borderless fullscreen on a chosen monitor. It first works out the
 * monitor's rectangle, preferring GLFW's own monitor position and current video mode and falling
 * back to the values held by class_313 and class_319. enable then takes the window out of
 * exclusive fullscreen, un-maximizes it, turns off decoration and auto-iconify, waits for the
 * frame insets to reach zero, and places the window. reassert only repeats the size and position.
 * disableDecorations turns decoration and auto-iconify back on. forceFrameChanged is shared by all
 * three paths: on Windows it asks the OS to recompute the frame, and elsewhere it just polls
 * events.
 */
package dorneno.ddrx.client.compat.fullscreen;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_313;
import net.minecraft.class_319;

import org.lwjgl.glfw.GLFW;
import org.lwjgl.glfw.GLFWNativeWin32;
import org.lwjgl.glfw.GLFWVidMode;
import org.lwjgl.system.windows.User32;

/**
 * Applies borderless fullscreen windowing through GLFW (and native decorations when needed).
 */
@Environment(EnvType.CLIENT)
public final class BorderlessFullscreen {
    private BorderlessFullscreen() {
    }

    /**
     * The order matters: the window leaves its monitor, is restored, loses its frame, and only
     * then is sized, so the final size and position apply to a plain undecorated window.
     */
    public static void enable(class_1041 window, class_313 monitor) {
        long handle = window.method_4490();
        int x = monitor.method_1616();
        int y = monitor.method_1618();
        int width;
        int height;
        long monitorHandle = monitor.method_1622();
        // A zero handle means there is no native monitor to query, so the position and size stored
        // on class_313 are used.
        if (monitorHandle != GLFW.GLFW_FALSE) {
            int[] mx = new int[1];
            int[] my = new int[1];
            // GLFW reports the position in virtual-screen coordinates, so a monitor to the right
            // of a 1920-wide primary yields x = 1920.
            GLFW.glfwGetMonitorPos(monitorHandle, mx, my);
            x = mx[0];
            y = my[0];

            GLFWVidMode glfwMode = GLFW.glfwGetVideoMode(monitorHandle);
            // glfwGetVideoMode returns null on error, and in that case the size stored on
            // class_319 is used instead.
            if (glfwMode != null) {
                width = glfwMode.width();
                height = glfwMode.height();
            } else {
                class_319 videoMode = monitor.method_1617();
                width = videoMode.method_1668();
                height = videoMode.method_1669();
            }
        } else {
            class_319 videoMode = monitor.method_1617();
            width = videoMode.method_1668();
            height = videoMode.method_1669();
        }

        // A non-zero monitor means the window is in exclusive fullscreen. Passing monitor 0 makes
        // it windowed at the given rectangle, and the refresh rate is ignored in that case.
        // Polling lets the switch be processed before any attributes change.
        if (GLFW.glfwGetWindowMonitor(handle) != 0L) {
            GLFW.glfwSetWindowMonitor(handle, 0L, x, y, width, height, GLFW.GLFW_DONT_CARE);
            GLFW.glfwPollEvents();
        }

        if (GLFW.glfwGetWindowAttrib(handle, GLFW.GLFW_MAXIMIZED) == GLFW.GLFW_TRUE) {
            GLFW.glfwRestoreWindow(handle);
        }

        // With auto-iconify off, a full-screen-sized window does not minimize when it loses focus.
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_FALSE);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_AUTO_ICONIFY, GLFW.GLFW_FALSE);

        // Placement is done only after the insets clear, so that the client area, not the frame,
        // covers the monitor.
        forceFrameChanged(handle);
        waitForUndecorated(handle);

        // After the poll, the placement is applied a second time, once any pending events from the
        // first call have been handled.
        place(handle, x, y, width, height);
        GLFW.glfwPollEvents();
        place(handle, x, y, width, height);
    }

    /**
     * This repeats enable's monitor lookup but changes neither decoration nor the monitor
     * assignment; it only sets the size first and then the position.
     */
    public static void reassert(class_1041 window, class_313 monitor) {
        long handle = window.method_4490();
        long monitorHandle = monitor.method_1622();
        int x = monitor.method_1616();
        int y = monitor.method_1618();
        int width;
        int height;
        if (monitorHandle != GLFW.GLFW_FALSE) {
            int[] mx = new int[1];
            int[] my = new int[1];
            GLFW.glfwGetMonitorPos(monitorHandle, mx, my);
            x = mx[0];
            y = my[0];
            GLFWVidMode glfwMode = GLFW.glfwGetVideoMode(monitorHandle);
            if (glfwMode != null) {
                width = glfwMode.width();
                height = glfwMode.height();
            } else {
                class_319 videoMode = monitor.method_1617();
                width = videoMode.method_1668();
                height = videoMode.method_1669();
            }
        } else {
            class_319 videoMode = monitor.method_1617();
            width = videoMode.method_1668();
            height = videoMode.method_1669();
        }
        GLFW.glfwSetWindowSize(handle, width, height);
        GLFW.glfwSetWindowPos(handle, x, y);
    }

    /**
     * This sets decoration and auto-iconify back to true, which reverses the attribute changes
     * made by enable.
     */
    public static void disableDecorations(class_1041 window) {
        long handle = window.method_4490();
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_DECORATED, GLFW.GLFW_TRUE);
        GLFW.glfwSetWindowAttrib(handle, GLFW.GLFW_AUTO_ICONIFY, GLFW.GLFW_TRUE);
        forceFrameChanged(handle);
    }

    private static void place(long handle, int x, int y, int width, int height) {
        GLFW.glfwSetWindowSize(handle, width, height);
        GLFW.glfwSetWindowPos(handle, x, y);
    }

    /**
     * GLFW may report non-zero frame insets briefly after toggling decorations.
     */
    private static void waitForUndecorated(long handle) {
        // The loop runs for at most eight rounds. Each round polls events, reads the frame insets,
        // and returns as soon as all four are zero; otherwise it requests another frame change. If
        // the insets are still non-zero after eight rounds, the method returns quietly.
        int[] left = new int[1];
        int[] top = new int[1];
        int[] right = new int[1];
        int[] bottom = new int[1];
        for (int i = 0; i < 8; i++) {
            GLFW.glfwPollEvents();
            GLFW.glfwGetWindowFrameSize(handle, left, top, right, bottom);
            if (left[0] == 0 && top[0] == 0 && right[0] == 0 && bottom[0] == 0) {
                return;
            }
            forceFrameChanged(handle);
        }
    }

    private static void forceFrameChanged(long glfwHandle) {
        // Off Windows there is no native call, so polling is the only way to let GLFW apply the
        // attribute change.
        if (!isWindows()) {
            GLFW.glfwPollEvents();
            return;
        }
        try {
            long hWnd = GLFWNativeWin32.glfwGetWin32Window(glfwHandle);
            if (hWnd == GLFW.GLFW_FALSE) {
                return;
            }
            // NOMOVE, NOSIZE and NOZORDER keep the position, size and stacking order, so the call
            // only makes Windows recompute the frame.
            int flags = User32.SWP_FRAMECHANGED
                    | User32.SWP_NOMOVE
                    | User32.SWP_NOSIZE
                    | User32.SWP_NOZORDER;
            User32.SetWindowPos(hWnd, 0L, 0, 0, 0, 0, flags);
        } catch (Throwable ignored) {
            GLFW.glfwPollEvents();
        }
    }

    private static boolean isWindows() {
        String os = System.getProperty("os.name");
        // Locale.ROOT keeps the lower-casing independent of the user's locale.
        return os != null && os.toLowerCase(java.util.Locale.ROOT).contains("win");
    }
}
