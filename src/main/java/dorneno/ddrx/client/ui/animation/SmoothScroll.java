/*
 * Tracks a wheel-driven scroll position. Input moves a clamped target, and an AnimFloat eases the
 * displayed offset toward it at speed 20 on each tick call. setMaxScroll re-clamps the target and
 * snaps the offset down if it now exceeds the new maximum.
 */
package dorneno.ddrx.client.ui.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class SmoothScroll {

    private final AnimFloat offset = new AnimFloat(0f);
    private final float stepPixels;
    private float target;
    private float maxScroll;

    public SmoothScroll(float stepPixels) {
        // The step is kept at 1 pixel or more, so a wheel event always moves the target when
        // scrolling is possible.
        this.stepPixels = Math.max(1f, stepPixels);
    }

    public void reset() {
        target = 0f;
        maxScroll = 0f;
        offset.snap(0f);
    }

    public void setMaxScroll(float max) {
        maxScroll = Math.max(0f, max);
        target = clamp(target);
        if (offset.get() > maxScroll) {
            offset.snap(maxScroll);
        }
        applyTarget();
    }

    /** Прокрутка колёсиком: не больше трёх шагов за событие. */
    public void onWheel(double scrollY) {
        if (maxScroll <= 0f) return;
        // Positive scrollY lowers the target. For example, step 20 and scrollY 5 is limited to 3
        // notches, giving target - 60, which is then clamped at 0.
        target = clamp(target - (float) (Math.max(-3.0, Math.min(3.0, scrollY)) * stepPixels));
        applyTarget();
    }

    public void tick() {
        offset.tick(20f);
    }

    public boolean nearBottom(float tolerancePx) {
        // Compares the target rather than the shown offset, so it is true as soon as a scroll to
        // the bottom is requested.
        return maxScroll - target <= tolerancePx;
    }

    public void scrollToBottom() {
        target = maxScroll;
        applyTarget();
    }

    public float offset() {
        return offset.get();
    }

    public float maxScroll() {
        return maxScroll;
    }

    public boolean canScroll() {
        // Overflow of half a pixel or less does not count as scrollable.
        return maxScroll > 0.5f;
    }

    private void applyTarget() {
        offset.setTarget(target);
    }

    private float clamp(float value) {
        return Math.max(0f, Math.min(maxScroll, value));
    }
}
