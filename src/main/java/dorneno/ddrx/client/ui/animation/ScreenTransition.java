/*
 * Static helpers that turn a 0 to 1 transition progress into a zoom scale, a black veil alpha and
 * a backdrop visibility. Progress moves linearly with frame time, upward in tickEnter and downward
 * in tickExit, and is shaped by UiMotion.smoothStep before use. pushZoom reports whether it pushed
 * a matrix, and that flag must be passed to popZoom.
 */
package dorneno.ddrx.client.ui.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class ScreenTransition {

    private static final float ENTER_SPEED = 8.5f;
    private static final float EXIT_SPEED = 5.8f;

    private static final float ENTER_START_SCALE = 0.92f;
    private static final float EXIT_END_SCALE = 0.80f;

    /** Бэкдроп внутри DorneNoScreen исчезает раньше полной прозрачности кадра. */
    private static final float EXIT_HIDE_CONTENT = 0.03f;

    /** Полупрозрачная вуаль во время зума (дополнительно к затемнению экрана). */
    private static final float ENTER_VEIL_MAX_ALPHA = 85f;
    private static final float EXIT_VEIL_MAX_ALPHA = 64f;

    private ScreenTransition() {}

    /**
     * At dt 1/60, entry adds 8.5 / 60, about 0.142 per frame, so it takes about 8 frames from 0 to
     * 1. Exit removes about 0.097 per frame, so it takes about 11 frames.
     */
    public static float tickEnter(float progress) {
        if (progress >= 1f) return 1f;
        return Math.min(1f, progress + UiMotion.deltaSeconds() * ENTER_SPEED);
    }

    public static float tickExit(float progress) {
        if (progress <= 0f) return 0f;
        return Math.max(0f, progress - UiMotion.deltaSeconds() * EXIT_SPEED);
    }

    /** Вход: 0.92 → 1.0, выход: 1.0 → 0.80 (тот же smooth-кривой). */
    public static float zoomScale(float progress) {
        return zoomScale(progress, false);
    }

    public static float zoomScale(float progress, boolean closing) {
        if (closing) {
            float t = UiMotion.smoothStep(progress);
            return EXIT_END_SCALE + (1f - EXIT_END_SCALE) * t;
        }
        float t = UiMotion.smoothStep(progress);
        return ENTER_START_SCALE + (1f - ENTER_START_SCALE) * t;
    }

    /**
     * Only the exit ever hides content, and it does so once progress is at or below 0.03.
     */
    public static boolean shouldDrawContent(float progress, boolean closing) {
        if (!closing) return true;
        return progress > EXIT_HIDE_CONTENT;
    }

    public static boolean pushZoom(class_332 gfx, int width, int height, float progress) {
        return pushZoom(gfx, width, height, progress, false);
    }

    /**
     * Зум от центра экрана.
     */
    public static boolean pushZoom(class_332 gfx, int width, int height, float progress, boolean closing) {
        // Nothing is pushed when entry is nearly done, when exit content is hidden, or when the
        // scale is within 0.0005 of 1. The caller must hand the result to popZoom to keep the
        // stack balanced.
        if (!closing && progress >= 0.999f) {
            return false;
        }
        if (closing && !shouldDrawContent(progress, true)) {
            return false;
        }
        float scale = zoomScale(progress, closing);
        if (Math.abs(scale - 1f) < 0.0005f) {
            return false;
        }
        float cx = width * 0.5f;
        float cy = height * 0.5f;
        // Translating to the center, scaling, and translating back makes the zoom grow around the
        // screen center instead of the top-left corner.
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(cx, cy);
        gfx.method_51448().scale(scale, scale);
        gfx.method_51448().translate(-cx, -cy);
        return true;
    }

    public static void popZoom(class_332 gfx, boolean pushed) {
        if (pushed) {
            gfx.method_51448().popMatrix();
        }
    }

    /** Затемняющая вуаль поверх контента. */
    public static void drawFadeVeil(class_332 gfx, int width, int height, float progress) {
        drawFadeVeil(gfx, width, height, progress, false);
    }

    public static void drawFadeVeil(class_332 gfx, int width, int height, float progress, boolean closing) {
        if (closing && !shouldDrawContent(progress, true)) {
            return;
        }
        int alpha;
        // The closing alpha is t * 64 and the entering alpha is (1 - t) * 85, out of 255 on a
        // black fill. For example, when smoothStep yields 0.5, entry gives round(42.5) = 43 and
        // closing gives 32.
        if (closing) {
            float t = UiMotion.smoothStep(progress);
            alpha = Math.round(t * EXIT_VEIL_MAX_ALPHA);
        } else {
            float t = UiMotion.smoothStep(progress);
            alpha = Math.round((1f - t) * ENTER_VEIL_MAX_ALPHA);
        }
        if (alpha <= 0) return;
        gfx.method_25294(0, 0, width, height, alpha << 24);
    }

    /** Синхронно с {@code shouldDrawContent} — бэкдроп гаснет вместе с панелью. */
    public static float closeBackdropVisibility(float progress) {
        // Returns zero at the same 0.03 threshold as shouldDrawContent, so the backdrop disappears
        // in the frame the panel does.
        if (progress <= EXIT_HIDE_CONTENT) return 0f;
        return UiMotion.smoothStep(Math.max(0f, Math.min(1f, progress)));
    }
}
