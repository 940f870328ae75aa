// Stand-in for Minecraft's PlayerSkinDrawer (class_7532), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Draws a player's face (and hat layer) from a 64x64 skin texture. */
public final class class_7532 {
    private class_7532() {
    }

    public static void method_52722(class_332 context, class_8685 skin, int x, int y, int size) {
        method_44443(context, skin, x, y, size, -1);
    }

    public static void method_44443(class_332 context, class_8685 skin, int x, int y, int size, int color) {
        context.method_25293(class_10799.field_56883, skin.texture(), x, y, 8.0F, 8.0F, size, size, 8, 8, 64, 64, color);
        context.method_25293(class_10799.field_56883, skin.texture(), x, y, 40.0F, 8.0F, size, size, 8, 8, 64, 64, color);
    }
}
