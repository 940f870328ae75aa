// Stand-in for Minecraft's ColorHelper (class_9848), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** ARGB colour arithmetic on packed ints (0xAARRGGBB). */
public final class class_9848 {
    private class_9848() {
    }

    public static int method_61320(int argb) {
        return argb >>> 24;
    }

    public static int method_61327(int argb) {
        return (argb >> 16) & 0xFF;
    }

    public static int method_61329(int argb) {
        return (argb >> 8) & 0xFF;
    }

    public static int method_61331(int argb) {
        return argb & 0xFF;
    }

    public static int method_61324(int alpha, int red, int green, int blue) {
        return (alpha & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
    }

    /** The colour with alpha 255. */
    public static int method_61334(int rgb) {
        return rgb | 0xFF000000;
    }

    /** White with the given alpha (0..1). */
    public static int method_61317(float alpha) {
        int a = Math.round(Math.max(0.0F, Math.min(1.0F, alpha)) * 255.0F);
        return method_61324(a, 255, 255, 255);
    }
}
