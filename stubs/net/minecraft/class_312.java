// Stand-in for Minecraft's Mouse (class_312), not the game: the cursor position, its lock and the look deltas.
package net.minecraft;

public class class_312 {
    private double field_1789;
    private double field_1787;
    private boolean cursorLocked;
    private double x;
    private double y;

    public boolean method_1613() {
        return cursorLocked;
    }

    /** The cursor in window pixels (the host's mouse). */
    public void setPosition(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double method_68879(class_1041 window) {
        return x / window.method_4495();
    }

    public double method_68883(class_1041 window) {
        return y / window.method_4495();
    }

    /** The host locks the cursor in a world with no screen open, as the game does. */
    public void setCursorLocked(boolean locked) {
        this.cursorLocked = locked;
    }
}
