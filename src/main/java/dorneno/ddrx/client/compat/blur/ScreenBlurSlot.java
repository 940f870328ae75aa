package dorneno.ddrx.client.compat.blur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/**
 * Vanilla allows only one full-screen blur per frame ({@code class_332#method_71278()}).
 * This tracks whether that single slot has been used in the current frame.
 */
@Environment(EnvType.CLIENT)
public final class ScreenBlurSlot {

    private static boolean consumed;
    private static boolean backdropBlurRequested;
    /** Set when the frame's blur call was scheduled for the glass batch. */
    private static boolean glassCompositeStratum;
    /** After batch blur, only suppress per-element re-blur. */
    private static boolean suppressBlurAfterGlass;

    private ScreenBlurSlot() {}

    public static void beginFrame() {
        consumed = false;
        backdropBlurRequested = false;
        glassCompositeStratum = false;
        suppressBlurAfterGlass = false;
    }

    public static boolean isAvailable() {
        return !consumed;
    }

    /** True when {@link #tryConsume} scheduled a full-screen blur this frame. */
    public static boolean backdropBlurRequested() {
        return backdropBlurRequested;
    }

    /** True once batch glass blur was scheduled (panels should skip per-call blur). */
    public static boolean glassCompositeStratum() {
        return glassCompositeStratum;
    }

    /** Marks the glass batch blur as scheduled without issuing a blur call. */
    public static void forceGlassCompositeStratum() {
        glassCompositeStratum = true;
    }

    public static void markGlassComposited() {
        suppressBlurAfterGlass = true;
    }

    /** True after batch glass blur — suppress per-call blur only. */
    public static boolean suppressBlurAfterGlass() {
        return suppressBlurAfterGlass;
    }

    /**
     * Claim the frame blur slot once. Later calls skip blur.
     *
     * @return true if blur was just scheduled
     */
    public static boolean tryConsume(class_332 gfx) {
        if (consumed) {
            return false;
        }
        try {
            gfx.method_71278();
            consumed = true;
            backdropBlurRequested = true;
            return true;
        } catch (IllegalStateException e) {
            if ("Can only blur once per frame".equals(e.getMessage())) {
                consumed = true;
                return false;
            }
            throw e;
        }
    }

    /** Schedule the frame's only blur for the glass batch. */
    public static boolean tryScheduleGlassCompositeStratum(class_332 gfx) {
        if (consumed) {
            return false;
        }
        try {
            gfx.method_71278();
            consumed = true;
            glassCompositeStratum = true;
            return true;
        } catch (IllegalStateException e) {
            if ("Can only blur once per frame".equals(e.getMessage())) {
                consumed = true;
                return false;
            }
            throw e;
        }
    }

    /** Mark slot spent without issuing a vanilla blur. */
    public static void markConsumed() {
        consumed = true;
    }

    public static void markBackdropBlurRequested() {
        backdropBlurRequested = true;
    }
}
