// Stand-in for Minecraft's ItemTags (class_3489), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_3489 {
    private static final class_2960 ITEM = class_2960.method_60655("minecraft", "item");

    public static final class_6862<class_1792> field_15536 = new class_6862<>(ITEM, class_2960.method_60655("minecraft", "boats"));
    public static final class_6862<class_1792> field_38080 = new class_6862<>(ITEM, class_2960.method_60655("minecraft", "chest_boats"));

    private class_3489() {
    }
}
