// Stand-in for Minecraft's BiomeColors (class_1163), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Colours of the biome at a position of a world. */
public final class class_1163 {
    private class_1163() {
    }

    public static int method_4962(class_638 world, class_2338 pos) {
        return world.method_23753(pos).comp_349().grassColor();
    }

    public static int method_4966(class_638 world, class_2338 pos) {
        return world.method_23753(pos).comp_349().foliageColor();
    }

    public static int method_4961(class_638 world, class_2338 pos) {
        return world.method_23753(pos).comp_349().waterColor();
    }
}
