/*
 * Eases one widget's hover state. update sets a 0 or 1 target and advances at most once per
 * UiMotion frame id, so repeated update calls in one frame do not speed up the motion. The eased
 * value feeds pushTransform, which scales about the widget center and lifts it by HOVER_LIFT, and
 * brightenOnHover, which raises the fill alpha.
 */
package dorneno.ddrx.client.ui.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_9848;

import dorneno.ddrx.client.render.ColorUtil;

@Environment(EnvType.CLIENT)
public final class WidgetHoverMotion {

    private final AnimFloat hover = new AnimFloat(0f);
    private int lastTickFrame = -1;

    public void update(boolean hovered, boolean motionEnabled) {
        if (!motionEnabled) {
            // With motion off, the value jumps straight to exactly 0 or 1, and pushTransform then
            // does nothing.
            hover.snap(hovered ? 1f : 0f);
            return;
        }
        hover.setTarget(hovered ? 1f : 0f);
        int frame = UiMotion.frameId();
        // The frame id guard replaces the shouldAdvanceAnimations check, because tickUnchecked is
        // used here.
        if (lastTickFrame != frame) {
            lastTickFrame = frame;
            hover.tickUnchecked(UiMotion.HOVER_SPEED);
        }
    }

    public float progress() {
        return hover.get();
    }

    public boolean pushTransform(class_332 gfx, int x1, int y1, int x2, int y2, boolean motionEnabled) {
        if (!motionEnabled) return false;
        float h = hover.get();
        if (h < 0.001f) return false;

        float cx = (x1 + x2) * 0.5f;
        float cy = (y1 + y2) * 0.5f;
        float scale = 1f + h * UiMotion.HOVER_SCALE;

        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(cx, cy);
        gfx.method_51448().scale(scale, scale);
        // The translate back also adds h * HOVER_LIFT, which moves the scaled widget vertically by
        // up to HOVER_LIFT at full hover.
        gfx.method_51448().translate(-cx, -cy + h * UiMotion.HOVER_LIFT);
        return true;
    }

    public void popTransform(class_332 gfx, boolean pushed) {
        if (pushed) {
            gfx.method_51448().popMatrix();
        }
    }

    public static int brightenOnHover(int fillColor, float hoverProgress) {
        if (hoverProgress <= 0f) return fillColor;
        // The alpha is raised by 18, capped at 255, and the blend moves only up to 35% of the way
        // toward that lifted alpha, even at full hover.
        int lifted = ColorUtil.withAlpha(fillColor, Math.min(0xFF, class_9848.method_61320(fillColor) + 18));
        return ColorUtil.lerpArgb(fillColor, lifted, hoverProgress * 0.35f);
    }
}
