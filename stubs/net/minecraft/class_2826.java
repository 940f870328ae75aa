// Stand-in for Minecraft's ChunkSection (class_2826), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Arrays;
import java.util.function.Predicate;

/** 16x16x16 block states, kept as one state while the whole section is uniform. */
public class class_2826 {
    private class_2680 uniform;
    private class_2680[] states;
    private int nonAir;

    public class_2826(class_2680 fill) {
        this.uniform = fill;
        this.nonAir = fill.isAir() ? 0 : 4096;
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    public boolean method_38292() {
        return nonAir == 0;
    }

    public class_2680 method_12254(int x, int y, int z) {
        return states == null ? uniform : states[index(x, y, z)];
    }

    public void setBlockState(int x, int y, int z, class_2680 state) {
        class_2680 old = method_12254(x, y, z);
        if (old == state) {
            return;
        }
        if (states == null) {
            states = new class_2680[4096];
            Arrays.fill(states, uniform);
            uniform = null;
        }
        states[index(x, y, z)] = state;
        nonAir += (state.isAir() ? 0 : 1) - (old.isAir() ? 0 : 1);
    }

    /** Whether any block of the section matches. */
    public boolean method_19523(Predicate<class_2680> predicate) {
        if (states == null) {
            return predicate.test(uniform);
        }
        for (class_2680 state : states) {
            if (predicate.test(state)) {
                return true;
            }
        }
        return false;
    }
}
