// Stand-in for Minecraft's Items (class_1802), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Set;

/** The items the code names, plus air for the empty stack. */
public final class class_1802 {
    public static final class_1792 AIR = new class_1792("air", 0, null, Set.of());
    public static final class_1792 field_8465 = blockItem("crafting_table");
    public static final class_1792 field_8732 = blockItem("furnace");
    public static final class_1792 field_8361 = new class_1792("knowledge_book", 0, null, Set.of());
    public static final class_1792 field_8441 = new class_1826("zombie_spawn_egg", new class_1299("zombie"));
    /**
     * Every item here has an empty tag set, so each tag check is false, unlike the game, where the
     * diamond armour pieces are in item tags.
     */
    public static final class_1792 field_8805 = new class_1792("diamond_helmet", 363, null, Set.of());
    public static final class_1792 field_8058 = new class_1792("diamond_chestplate", 528, null, Set.of());
    public static final class_1792 field_8348 = new class_1792("diamond_leggings", 495, null, Set.of());
    public static final class_1792 field_8285 = new class_1792("diamond_boots", 429, null, Set.of());
    public static final class_1792 field_8377 = new class_1792("diamond_sword", 1561, null, Set.of());
    public static final class_1792 field_8255 = new class_1792("shield", 336, null, Set.of());

    private class_1802() {
    }

    private static class_1792 blockItem(String path) {
        return new class_1792(class_2960.method_60655("minecraft", path), "block.minecraft." + path, 0, null, Set.of());
    }
}
