/*
 * Holds a float that eases toward a target with exponential smoothing scaled by frame time.
 * setTarget moves only the goal, and snap jumps both the value and the goal. tick advances only
 * when UiMotion allows it, while tickUnchecked always advances.
 */
package dorneno.ddrx.client.ui.animation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class AnimFloat {

    private float value;
    private float target;

    public AnimFloat(float initial) {
        this.value = initial;
        this.target = initial;
    }

    public float get() {
        return value;
    }

    public void setTarget(float target) {
        this.target = target;
    }

    public void snap(float value) {
        this.value = value;
        this.target = value;
    }

    public void tick(float speed) {
        if (!UiMotion.shouldAdvanceAnimations()) {
            return;
        }
        tickUnchecked(speed);
    }

    public void tickUnchecked(float speed) {
        // Within 0.0005 of the target the value snaps onto it, which is what lets isSettled become
        // true.
        if (Math.abs(target - value) < 0.0005f) {
            value = target;
            return;
        }
        float dt = UiMotion.deltaSeconds();
        // The easing is frame-rate independent. At speed 20 and dt 1/60, the factor is 1 -
        // e^(-0.333), about 0.28, so 28% of the remaining gap closes this frame.
        float factor = 1.0f - (float) Math.exp(-speed * dt);
        value += (target - value) * factor;
    }

    public boolean isSettled() {
        return Math.abs(target - value) < 0.0005f;
    }
}
