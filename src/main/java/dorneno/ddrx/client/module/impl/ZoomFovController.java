package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * FOV state and smoothing for the zoom module.
 */
@Environment(EnvType.CLIENT)
public final class ZoomFovController {

    private static final float SMOOTH_SPEED = 16.0F;
    private static final float SENSITIVITY_CURVE = 1.2F;
    private static final float RELEASE_HANDOFF_FOV = 0.02F;

    private static float baseFov = -1.0F;
    private static float vanillaFov = -1.0F;
    private static float targetFov;
    private static float displayFov;

    private static boolean active;
    private static boolean smooth;
    private static boolean blockHotbarScroll;
    private static boolean releasing;
    private static boolean pendingFinish;
    private static long lastFrameNanos = -1L;

    private ZoomFovController() {
    }

    public static void activate(float base, float target, boolean smoothEnabled, boolean scrollAdjust) {
        baseFov = base;
        targetFov = target;
        // Smooth zoom continues from the current display FOV if already active, otherwise starts from base.
        displayFov = smoothEnabled
                ? (active && displayFov > 0.0F ? displayFov : base)
                : target;
        smooth = smoothEnabled;
        blockHotbarScroll = scrollAdjust;
        releasing = false;
        pendingFinish = false;
        active = true;
        lastFrameNanos = -1L;
    }

    /** Updates the ready-zoom target (e.g. from scroll); smoothing continues from the current display FOV. */
    public static void adjustTarget(float target) {
        if (!active) {
            return;
        }
        targetFov = target;
        if (!smooth) {
            displayFov = target;
        }
        releasing = false;
        pendingFinish = false;
    }

    /** Begins an exit back to {@code baseFov} before clearing the controller. */
    public static void beginRelease() {
        if (!active) {
            return;
        }
        releasing = true;
        pendingFinish = false;
        targetFov = baseFov;
        if (!smooth) {
            pendingFinish = true;
        }
    }

    public static void clear() {
        active = false;
        releasing = false;
        pendingFinish = false;
        blockHotbarScroll = false;
        baseFov = -1.0F;
        targetFov = -1.0F;
        displayFov = -1.0F;
        vanillaFov = -1.0F;
        lastFrameNanos = -1L;
    }

    /** True once a release has finished; the caller should then clear(). */
    public static boolean consumePendingFinish() {
        if (!pendingFinish) {
            return false;
        }
        pendingFinish = false;
        return true;
    }

    /** Always false. */
    public static boolean suppressesVanillaFovTick() {
        return false;
    }

    public static boolean isActive() {
        return active;
    }

    public static float baseFov() {
        return baseFov;
    }

    public static float targetFov() {
        return targetFov;
    }

    /** True while the module should keep hotbar slot changes disabled (including during smooth exit). */
    public static boolean shouldBlockHotbarScroll() {
        return active && blockHotbarScroll;
    }

    /** Perceptual sensitivity multiplier: narrower FOV → lower multiplier. 1.0 when inactive. */
    public static float sensitivityMultiplier() {
        if (!active || baseFov <= 0.0F) {
            return 1.0F;
        }
        float fovForSens = displayFov > 0.0F ? displayFov : targetFov;
        if (fovForSens <= 0.0F) {
            return 1.0F;
        }
        float ratio = fovForSens / baseFov;
        if (ratio >= 1.0F) {
            return 1.0F;
        }
        return (float) Math.pow(ratio, SENSITIVITY_CURVE);
    }

    /**
     * Drives the tween; {@code -1} means leave vanilla FOV untouched, which is returned while zoom is
     * inactive or once a release has finished.
     */
    public static float renderFov(float unmodifiedFov) {
        if (Float.isFinite(unmodifiedFov) && unmodifiedFov > 0.0F) {
            vanillaFov = unmodifiedFov;
        }
        if (releasing) {
            targetFov = vanillaFov > 0.0F ? vanillaFov : baseFov;
        }
        if (!active || pendingFinish) {
            return -1.0F;
        }
        if (!smooth) {
            displayFov = targetFov;
            return displayFov;
        }
        long now = System.nanoTime();
        float dt;
        if (lastFrameNanos < 0L) {
            lastFrameNanos = now;
            dt = 1.0F / 60.0F;
        } else {
            dt = Math.min((now - lastFrameNanos) / 1_000_000_000.0F, 0.05F);
            lastFrameNanos = now;
        }
        float blend = 1.0F - (float) Math.exp(-SMOOTH_SPEED * dt);
        displayFov += (targetFov - displayFov) * blend;
        if (Math.abs(displayFov - targetFov) < 0.02F) {
            displayFov = targetFov;
        }
        if (releasing && Math.abs(displayFov - targetFov) <= RELEASE_HANDOFF_FOV) {
            pendingFinish = true;
            return -1.0F;
        }
        return displayFov;
    }
}
