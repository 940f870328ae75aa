package dorneno.ddrx.client.ui;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_437;

import dorneno.ddrx.client.ui.animation.ScreenTransition;

/** Per-screen enter/exit animation state for restyled vanilla screens. */
@Environment(EnvType.CLIENT)
public final class VanillaMenuTransition {

    private static final Map<class_437, VanillaMenuTransition> BY_SCREEN =
            Collections.synchronizedMap(new WeakHashMap<>());

    public float enterProgress;
    public boolean closing;
    public boolean dismissed;
    public Runnable pendingClose;

    public static VanillaMenuTransition of(class_437 screen) {
        return BY_SCREEN.computeIfAbsent(screen, key -> new VanillaMenuTransition());
    }

    /** Resets the animation state; called when the screen initializes. */
    public void onInit() {
        enterProgress = DorneNoScreen.consumeSkipNextEnterAnimation() ? 1f : 0f;
        closing = false;
        dismissed = false;
        pendingClose = null;
    }

    /** Starts the close animation and runs the action when it ends; runs it at once if nothing is visible yet. */
    public void closeWithAnimation(Runnable action) {
        if (action == null || closing || dismissed) {
            return;
        }
        if (enterProgress <= 0.001F) {
            action.run();
            return;
        }
        closing = true;
        pendingClose = action;
    }

    /** Called once per frame; returns whether rendering can be skipped. */
    public boolean tickRender() {
        if (dismissed) {
            return true;
        }
        if (closing) {
            enterProgress = ScreenTransition.tickExit(enterProgress);
        } else {
            enterProgress = ScreenTransition.tickEnter(enterProgress);
        }
        if (closing && enterProgress <= 0.001F) {
            dismissed = true;
            closing = true;
            var done = pendingClose;
            pendingClose = null;
            VanillaMenuRenderer.finishDismiss(done);
            return true;
        }
        return !ScreenTransition.shouldDrawContent(enterProgress, closing);
    }
}
