// Stand-in for Minecraft's StatusEffects (class_1294), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The status effects the code names, registered under {@code minecraft:mob_effect}. */
public final class class_1294 {
    public static final class_6880<class_1291> field_5904 = register("speed");
    public static final class_6880<class_1291> field_5910 = register("strength");
    public static final class_6880<class_1291> field_5924 = register("regeneration");
    public static final class_6880<class_1291> field_5903 = register("hunger");

    private class_1294() {
    }

    private static class_6880<class_1291> register(String path) {
        class_5321<class_1291> key = new class_5321<>(class_2960.method_60655("minecraft", "mob_effect"),
                class_2960.method_60655("minecraft", path));
        return class_6880.of(key, new class_1291("effect.minecraft." + path));
    }
}
