// Stand-in for Minecraft's DataComponentTypes (class_9334), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_9334 {
    public static final class_9331<class_4174> field_50075 = new class_9331<>(class_2960.method_60655("minecraft", "food"));

    private class_9334() {
    }
}
