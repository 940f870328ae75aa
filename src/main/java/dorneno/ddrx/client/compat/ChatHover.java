/*
 * Thin client-side wrapper that hands a text style and its position straight to the graphics
 * object's method_51441, adding no logic of its own.
 */
package dorneno.ddrx.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;

/** Draws the hover effect of a text style. */
@Environment(EnvType.CLIENT)
public final class ChatHover {
    private ChatHover() {
    }

    public static void draw(class_332 gfx, class_327 font, class_2583 style, int x, int y) {
        gfx.method_51441(font, style, x, y);
    }
}
