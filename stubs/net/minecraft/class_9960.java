// Stand-in for Minecraft's DefaultFramebufferSet (class_9960), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Set;

public final class class_9960 {
    /** Only the main target. */
    public static final Set<class_2960> field_53902 = Set.of(class_2960.method_60655("minecraft", "main"));

    private class_9960() {
    }
}
