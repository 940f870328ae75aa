// Stand-in for Minecraft's FluidState (class_3610), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Set;

/** The fluid in a block: none, or a fluid with the tags it carries. */
public final class class_3610 {
    private final class_2960 fluid;
    private final Set<class_6862<class_3610>> tags;

    /** {@code fluid} null means no fluid. */
    public class_3610(class_2960 fluid, Set<class_6862<class_3610>> tags) {
        this.fluid = fluid;
        this.tags = Set.copyOf(tags);
    }

    public boolean method_15767(class_6862<class_3610> tag) {
        return tags.contains(tag);
    }

    public boolean method_15769() {
        return fluid == null;
    }

    public class_2960 fluid() {
        return fluid;
    }
}
