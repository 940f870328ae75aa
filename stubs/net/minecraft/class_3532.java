// Stand-in for Minecraft's MathHelper (class_3532), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_3532 {
    private class_3532() {
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float method_15393(float degrees) {
        float wrapped = degrees % 360.0F;
        if (wrapped >= 180.0F) {
            wrapped -= 360.0F;
        }
        if (wrapped < -180.0F) {
            wrapped += 360.0F;
        }
        return wrapped;
    }

    /** Clamp. */
    public static float method_15363(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    /** Linear interpolation from {@code start} to {@code end}. */
    public static double method_16436(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
