// Stand-in for Minecraft's FluidTags (class_3486), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_3486 {
    private static final class_2960 FLUID = class_2960.method_60655("minecraft", "fluid");

    public static final class_6862<class_3610> field_15517 = new class_6862<>(FLUID, class_2960.method_60655("minecraft", "water"));
    public static final class_6862<class_3610> field_15518 = new class_6862<>(FLUID, class_2960.method_60655("minecraft", "lava"));

    private class_3486() {
    }
}
