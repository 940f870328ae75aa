package dorneno.ddrx.client.ui.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;

@Environment(EnvType.CLIENT)
public final class UiMotion {

    private UiMotion() {}

    /**
     * Reads the GLFW clock once per frame. Calls under 0.5 ms after the last accepted one return
     * early, so a repeated call in the same frame neither bumps frameId nor shrinks the delta. The
     * very first call only records the time.
     */
    public static void beginFrame() {
        double now = GLFW.glfwGetTime();
        if (lastTime >= 0) {
            if (now - lastTime < 0.0005) {
                return;
            }
            // Delta is clamped to 1–50 ms; a 0.2 s stall yields 0.05, so animations never jump
            // more than one 50 ms step.
            cachedDelta = (float) Math.min(0.05, Math.max(0.001, now - lastTime));
        }
        lastTime = now;
        frameId++;
    }

    public static int frameId() {
        return frameId;
    }

    public static float deltaSeconds() {
        return cachedDelta;
    }

    /** Во время GPU-прохода стекла анимации не продвигаются. */
    public static boolean shouldAdvanceAnimations() {
        return !LiquidGlassUiPass.isRegister();
    }

    public static boolean uiMotionEnabled() {
        return RenderStyle.hasMotion(UiStyleHolder.uiRenderStyle());
    }

    /**
     * False for a null config; otherwise both the global overlay switch and the module's own style
     * must allow motion.
     */
    public static boolean overlayMotionEnabled(ModuleConfig cfg) {
        return cfg != null
                && ConfigManager.get().overlayAnimationsEnabled
                && RenderStyle.hasMotion(cfg.renderStyle);
    }

    public static float overlaySizeSpeed(RenderStyle style) {
        return style == RenderStyle.EPIC ? OVERLAY_SIZE_SPEED_EPIC : OVERLAY_SIZE_SPEED_NORMAL;
    }

    /**
     * Clamps t to [0,1], then applies 3c² − 2c³; t = 0.25 gives 0.0625 × 2.5 = 0.15625, and t =
     * 0.5 gives 0.5.
     */
    public static float smoothStep(float t) {
        float c = Math.max(0f, Math.min(1f, t));
        return c * c * (3f - 2f * c);
    }

    public static final float HOVER_SCALE = 0.034f;
    public static final float HOVER_LIFT = -1.8f;
    public static final float HOVER_SPEED = 34f;
    public static final float TOGGLE_SPEED = 40f;
    public static final float SCROLL_SPEED = 18f;

    public static final float OVERLAY_SIZE_SPEED_NORMAL = 28f;
    public static final float OVERLAY_SIZE_SPEED_EPIC = 22f;

    /**
     * Negative until the first beginFrame.
     */
    private static double lastTime = -1;
    /**
     * Stays at 1/60 until a second frame is accepted.
     */
    private static float cachedDelta = 1f / 60f;
    private static int frameId;

    @Environment(EnvType.CLIENT)
    static final class UiStyleHolder {
        private UiStyleHolder() {}

        static RenderStyle uiRenderStyle() {
            return UiGraphicsStatus.effectiveStyle();
        }
    }
}
