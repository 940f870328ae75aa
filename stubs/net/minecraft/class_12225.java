// Stand-in for Minecraft's a newer Minecraft class (class_12225), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.function.Consumer;

import org.joml.Matrix3x2f;
import org.joml.Vector2f;

/** Finds the style of the character of a placed text line under a point. */
public final class class_12225 {
    private class_12225() {
    }

    /** Gives {@code consumer} the style of the character at (mouseX, mouseY), if the point is on one. */
    public static void method_75769(class_11247 state, float mouseX, float mouseY, Consumer<class_2583> consumer) {
        class_8030 clip = state.clipBounds();
        if (clip != null && (mouseX < clip.x() || mouseY < clip.y()
                || mouseX >= clip.x() + clip.width() || mouseY >= clip.y() + clip.height())) {
            return;
        }
        Vector2f local = new Vector2f(mouseX, mouseY);
        if (state.pose() != null) {
            new Matrix3x2f(state.pose()).invert().transformPosition(local);
        }
        float dx = local.x - state.x();
        float dy = local.y - state.y();
        if (dx < 0 || dy < 0 || dy >= state.font().field_2000) {
            return;
        }
        // Treats every character as wide as a space; the game measures each glyph.
        int target = (int) (dx / state.font().method_1727(" "));
        int[] position = {0};
        state.text().accept((index, style, codePoint) -> {
            if (position[0]++ == target) {
                consumer.accept(style);
                return false;
            }
            return true;
        });
    }
}
