// Stand-in for Minecraft's DefaultSkinHelper (class_1068), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_1068 {
    private class_1068() {
    }

    /** The default wide skin. */
    public static class_8685 method_62620() {
        return new class_8685(class_2960.method_60655("minecraft", "textures/entity/player/wide/steve.png"), false);
    }
}
