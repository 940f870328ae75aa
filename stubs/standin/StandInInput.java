// The stand-in host's player input, not Minecraft: real key, button, cursor and scroll events sent to the GLFW window through X11's XTest.
package standin;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

/**
 * Drives the client the way a player does: the events go through the X server to the window, GLFW
 * reports them to the game's callbacks, and {@code glfwGetKey} sees the keys held. Positions are in
 * scaled GUI pixels. The window is shown and focused on first use.
 */
public final class StandInInput {
    private static final NativeLong NOW = new NativeLong(0);

    private interface X11 extends Library {
        Pointer XOpenDisplay(String name);

        int XKeysymToKeycode(Pointer display, NativeLong keysym);

        int XSync(Pointer display, boolean discard);
    }

    private interface XTest extends Library {
        int XTestFakeKeyEvent(Pointer display, int keycode, boolean press, NativeLong delay);

        int XTestFakeButtonEvent(Pointer display, int button, boolean press, NativeLong delay);

        int XTestFakeMotionEvent(Pointer display, int screen, int x, int y, NativeLong delay);
    }

    private static X11 x11;
    private static XTest xtest;
    private static Pointer display;

    private StandInInput() {
    }

    private static synchronized void ready() {
        if (display != null) {
            return;
        }
        x11 = Native.load("X11", X11.class);
        xtest = Native.load("Xtst", XTest.class);
        display = x11.XOpenDisplay(null);
        long window = class_310.method_1551().method_22683().method_4490();
        GLFW.glfwShowWindow(window);
        GLFW.glfwSetWindowPos(window, 0, 0);
        GLFW.glfwFocusWindow(window);
        settle();
    }

    /** Lets the X server deliver what was sent and GLFW hand it to the callbacks. */
    private static void settle() {
        x11.XSync(display, false);
        for (int i = 0; i < 6; i++) {
            GLFW.glfwPollEvents();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Presses (holds) a key given by its X keysym (for letters and digits, the lower-case character). */
    public static void press(int keysym) {
        key(keysym, true);
    }

    public static void release(int keysym) {
        key(keysym, false);
    }

    public static void tap(int keysym) {
        press(keysym);
        release(keysym);
    }

    private static void key(int keysym, boolean down) {
        ready();
        xtest.XTestFakeKeyEvent(display, x11.XKeysymToKeycode(display, new NativeLong(keysym)), down, NOW);
        settle();
    }

    /** Types printable ASCII text, holding Shift for the characters that need it. */
    public static void type(String text) {
        for (char c : text.toCharArray()) {
            boolean shift = Character.isUpperCase(c) || "~!@#$%^&*()_+{}|:\"<>?".indexOf(c) >= 0;
            char base = shift ? Character.toLowerCase(c) : c;
            if (shift && !Character.isLetter(c)) {
                base = "`1234567890-=[]\\;',./".charAt("~!@#$%^&*()_+{}|:\"<>?".indexOf(c));
            }
            if (shift) {
                press(Keysym.SHIFT_L);
            }
            tap(base);
            if (shift) {
                release(Keysym.SHIFT_L);
            }
        }
    }

    /** Moves the cursor to (x, y) in scaled GUI pixels. */
    public static void moveTo(double x, double y) {
        ready();
        class_1041 window = class_310.method_1551().method_22683();
        int px = (int) Math.round(x * window.method_4495());
        int py = (int) Math.round(y * window.method_4495());
        // GLFW drops a motion onto the pixel it last warped the cursor to (when the cursor was freed), so the
        // pointer arrives from the next pixel: a target on that warp pixel is then still seen one pixel off.
        xtest.XTestFakeMotionEvent(display, -1, px + 1, py, NOW);
        xtest.XTestFakeMotionEvent(display, -1, px, py, NOW);
        settle();
    }

    /** Presses (holds) a mouse button: 0 left, 1 right, 2 middle. */
    public static void pressButton(int button) {
        button(button, true);
    }

    public static void releaseButton(int button) {
        button(button, false);
    }

    /** A left click at (x, y) in scaled GUI pixels. */
    public static void click(double x, double y) {
        moveTo(x, y);
        pressButton(0);
        releaseButton(0);
    }

    /** Drags with the left button held from one point to another. */
    public static void drag(double fromX, double fromY, double toX, double toY) {
        moveTo(fromX, fromY);
        pressButton(0);
        moveTo(toX, toY);
        releaseButton(0);
    }

    /** Scrolls the wheel: positive up, negative down, one notch per unit. */
    public static void scroll(int notches) {
        for (int i = 0; i < Math.abs(notches); i++) {
            xButton(notches > 0 ? 4 : 5, true);
            xButton(notches > 0 ? 4 : 5, false);
        }
    }

    private static void button(int button, boolean down) {
        xButton(button == 0 ? 1 : button == 1 ? 3 : 2, down);
    }

    private static void xButton(int xButton, boolean down) {
        ready();
        xtest.XTestFakeButtonEvent(display, xButton, down, NOW);
        settle();
    }

    /** X keysyms of the non-character keys the tests use. */
    public static final class Keysym {
        public static final int ESCAPE = 0xff1b;
        public static final int RETURN = 0xff0d;
        public static final int BACKSPACE = 0xff08;
        public static final int TAB = 0xff09;
        public static final int SHIFT_L = 0xffe1;
        public static final int SHIFT_R = 0xffe2;
        public static final int CONTROL_L = 0xffe3;
        public static final int LEFT = 0xff51;
        public static final int UP = 0xff52;
        public static final int RIGHT = 0xff53;
        public static final int DOWN = 0xff54;
        public static final int F5 = 0xffc2;

        private Keysym() {
        }
    }
}
