// Stand-in for Minecraft's ChunkSectionPos (class_4076), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Section coordinates (block coordinate >> 4), packed in a long as x:22 | z:22 | y:20 bits. */
public final class class_4076 {
    private class_4076() {
    }

    /** Packs section coordinates; {@link #method_18686} and {@link #method_18690} read them back. */
    public static long asLong(int x, int y, int z) {
        return ((long) x & 0x3FFFFFL) << 42 | ((long) z & 0x3FFFFFL) << 20 | ((long) y & 0xFFFFFL);
    }

    /** Section coordinate of a block coordinate. */
    public static int method_42615(double coord) {
        return ((int) Math.floor(coord)) >> 4;
    }

    public static int method_18686(long packed) {
        return (int) (packed >> 42);
    }

    public static int method_18690(long packed) {
        return (int) (packed << 22 >> 42);
    }
}
