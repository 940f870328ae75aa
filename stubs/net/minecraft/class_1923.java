// Stand-in for Minecraft's ChunkPos (class_1923), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A chunk's x and z (block coordinate >> 4). */
public final class class_1923 {
    private final int x;
    private final int z;

    public class_1923(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public int x() {
        return x;
    }

    public int z() {
        return z;
    }

    /** First block x of the chunk. */
    public int method_8326() {
        return x << 4;
    }

    /** First block z of the chunk. */
    public int method_8328() {
        return z << 4;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1923 p && p.x == x && p.z == z;
    }

    @Override
    public int hashCode() {
        return x * 31 + z;
    }

    @Override
    public String toString() {
        return "[" + x + ", " + z + "]";
    }
}
