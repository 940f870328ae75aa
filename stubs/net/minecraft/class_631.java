// Stand-in for Minecraft's ClientChunkManager (class_631), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** The loaded chunks of a world. */
public class class_631 {
    private final Map<Long, class_2818> chunks = new HashMap<>();

    private static long key(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public void put(class_2818 chunk) {
        chunks.put(key(chunk.method_12004().x(), chunk.method_12004().z()), chunk);
    }

    /** The loaded chunk at chunk coordinates, or null. */
    public class_2818 method_21730(int x, int z) {
        return chunks.get(key(x, z));
    }

    public int loadedCount() {
        return chunks.size();
    }
}
