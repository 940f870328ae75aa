// Stand-in for Minecraft's ClientWorld (class_638), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** One dimension: height limits, loaded chunks, one biome, a scoreboard, its players and its time. */
public class class_638 {
    private final class_5321<class_638> key;
    private final class_2874 dimension;
    private final int bottomY;
    private final int height;
    private final class_6880<class_1959> biome;
    private final class_631 chunkManager = new class_631();
    private final class_269 scoreboard = new class_269();
    private final List<class_742> players = new ArrayList<>();
    public long time;

    /** {@code bottomY} and {@code height} are multiples of 16. */
    public class_638(class_5321<class_638> key, class_2874 dimension, int bottomY, int height, class_6880<class_1959> biome) {
        this.key = key;
        this.dimension = dimension;
        this.bottomY = bottomY;
        this.height = height;
        this.biome = biome;
    }

    int sectionCount() {
        return height >> 4;
    }

    /** Loads an empty (all air) chunk at chunk coordinates, or returns the loaded one. */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        class_2818 chunk = chunkManager.method_21730(chunkX, chunkZ);
        if (chunk == null) {
            chunk = new class_2818(this, new class_1923(chunkX, chunkZ));
            chunkManager.put(chunk);
        }
        return chunk;
    }

    public class_631 method_2935() {
        return chunkManager;
    }

    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = chunkManager.method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        return chunk == null ? class_2246.AIR.method_9564() : chunk.method_8320(pos);
    }

    /** Sets a block in a loaded chunk; false when its chunk is not loaded or it is out of the height limit. */
    public boolean setBlockState(class_2338 pos, class_2680 state) {
        class_2818 chunk = chunkManager.method_21730(pos.method_10263() >> 4, pos.method_10260() >> 4);
        if (chunk == null || method_31601(pos.method_10264())) {
            return false;
        }
        chunk.setBlockState(pos, state);
        return true;
    }

    public int method_31607() {
        return bottomY;
    }

    public int method_31600() {
        return bottomY + height - 1;
    }

    public boolean method_31601(int y) {
        return y < bottomY || y > method_31600();
    }

    public int method_31602(int y) {
        return (y >> 4) - (bottomY >> 4);
    }

    /** Section y coordinate of a section index. */
    public int method_31604(int index) {
        return index + (bottomY >> 4);
    }

    public class_2874 method_8597() {
        return dimension;
    }

    /** The y just above the highest block the height map counts at x, z. */
    public int method_8624(class_2902.class_2903 type, int x, int z) {
        class_2818 chunk = chunkManager.method_21730(x >> 4, z >> 4);
        return chunk == null ? bottomY : chunk.method_12005(type, x & 15, z & 15) + 1;
    }

    /** Whether nothing but air is above the position. */
    public boolean method_8311(class_2338 pos) {
        return pos.method_10264() >= method_8624(class_2902.class_2903.field_13202, pos.method_10263(), pos.method_10260());
    }

    public class_5321<class_638> method_27983() {
        return key;
    }

    public long method_75260() {
        return time;
    }

    public void addPlayer(class_742 player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        player.world = this;
    }

    public void removePlayer(class_742 player) {
        players.remove(player);
    }

    public List<class_742> method_18456() {
        return new ArrayList<>(players);
    }

    public class_6880<class_1959> method_23753(class_2338 pos) {
        return biome;
    }

    public class_269 method_8428() {
        return scoreboard;
    }

    /** One tick passes: the time advances and the players tick. */
    public void tick() {
        time++;
        for (class_742 player : method_18456()) {
            player.tick();
        }
    }
}
