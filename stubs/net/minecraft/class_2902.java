// Stand-in for Minecraft's Heightmap (class_2902), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.function.Predicate;

public class class_2902 {
    private class_2902() {
    }

    /** Which blocks a height map counts: the world surface (anything not air) or the floor (not air, not fluid). */
    public enum class_2903 {
        field_13202(state -> !state.isAir()),
        field_13203(state -> !state.isAir() && state.method_26227().method_15769());

        private final Predicate<class_2680> counts;

        class_2903(Predicate<class_2680> counts) {
            this.counts = counts;
        }

        public boolean counts(class_2680 state) {
            return counts.test(state);
        }
    }
}
