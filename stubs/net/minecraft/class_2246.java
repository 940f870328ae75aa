// Stand-in for Minecraft's Blocks (class_2246), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Set;

/** The blocks the stand-in world is made of and the code asks about. */
public final class class_2246 {
    public static final class_3610 NO_FLUID = new class_3610(null, Set.of());
    private static final class_3610 WATER_FLUID = new class_3610(id("water"), Set.of(class_3486.field_15517));
    private static final class_3610 LAVA_FLUID = new class_3610(id("lava"), Set.of(class_3486.field_15518));

    /**
     * Only these twelve blocks exist here, while the game's class defines every block, so a block
     * not listed cannot be named through this stub.
     */
    public static final class_2248 AIR = new class_2248(id("air"), new class_3620(0x000000), false, true, NO_FLUID);
    public static final class_2248 BEDROCK = solid("bedrock", 0x707070);
    public static final class_2248 STONE = solid("stone", 0x707070);
    public static final class_2248 DIRT = solid("dirt", 0x976D4D);
    public static final class_2248 WATER = new class_2248(id("water"), new class_3620(0x4040FF), false, false, WATER_FLUID);
    public static final class_2248 LAVA = new class_2248(id("lava"), new class_3620(0xFF0000), false, false, LAVA_FLUID);
    public static final class_2248 OAK_LEAVES = new class_2397(id("oak_leaves"), new class_3620(0x007C00));
    public static final class_2248 field_10219 = new class_2372(id("grass_block"), new class_3620(0x7FB238));
    public static final class_2248 field_10295 = translucent("ice", 0xA0A0FF);
    public static final class_2248 field_10225 = solid("packed_ice", 0xA0A0FF);
    public static final class_2248 field_10110 = translucent("frosted_ice", 0xA0A0FF);
    public static final class_2248 field_10384 = solid("blue_ice", 0xA0A0FF);

    private class_2246() {
    }

    private static class_2960 id(String path) {
        return class_2960.method_60655("minecraft", path);
    }

    private static class_2248 solid(String path, int rgb) {
        return new class_2248(id(path), new class_3620(rgb), true, false, NO_FLUID);
    }

    private static class_2248 translucent(String path, int rgb) {
        return new class_2248(id(path), new class_3620(rgb), false, false, NO_FLUID);
    }
}
