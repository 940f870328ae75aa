/*
 * Adds a three-state fullscreen mode (OFF, EXCLUSIVE, BORDERLESS) to class_1041 and exposes it
 * through FullscreenManager. setFullscreenMode records the mode, sets field_5191 and field_5177,
 * and then calls method_4479. The head injection on method_4479 does one of two things: it lays
 * the window out through BorderlessFullscreen and cancels the original, or, when leaving
 * borderless, it calls disableDecorations and lets the original run. dorneno$applying blocks
 * re-entry while a change is in progress. dorneno$wasBorderless makes the saved placement get
 * captured only on entry to borderless. After each borderless layout, the real GLFW position and
 * size are read back into the shadowed fields.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_313;
import net.minecraft.class_315;

import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.gen.Invoker;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.fullscreen.BorderlessFullscreen;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ConfigManager;

@Environment(EnvType.CLIENT)
@Mixin(class_1041.class)
public abstract class WindowBorderlessMixin implements FullscreenManager {
    /**
     * On the first switch into borderless, field_5175, field_5185, field_5174 and field_5184
     * receive copies of field_5183, field_5198, field_5182 and field_5197.
     */
    @Shadow
    private int field_5175;
    @Shadow
    private int field_5185;
    @Shadow
    private int field_5174;
    @Shadow
    private int field_5184;
    @Shadow
    private boolean field_5191;
    @Shadow
    private boolean field_5177;
    @Shadow
    private int field_5183;
    @Shadow
    private int field_5198;
    @Shadow
    private int field_5182;
    @Shadow
    private int field_5197;

    @Shadow
    public abstract long method_4490();

    @Shadow
    public abstract class_313 method_20831();

    @Shadow
    public abstract void method_35642(int width);

    @Shadow
    public abstract void method_35643(int height);

    private long dorneno$windowHandle() {
        return this.method_4490();
    }

    @Invoker("method_4479")
    protected abstract void dorneno$invokeSetMode();

    @Invoker("method_4483")
    protected abstract void dorneno$refreshFramebufferSize();

    /**
     * Starts as OFF, so a saved mode only takes effect once setFullscreenMode is called with it.
     */
    private FullscreenMode dorneno$currentMode = FullscreenMode.OFF;
    /**
     * True while the window is laid out borderless; it gates the one-time placement copy and the
     * cancel in the method_4485 injection.
     */
    private boolean dorneno$wasBorderless;
    /**
     * Re-entrancy guard set for the whole of setFullscreenMode and checked by
     * reassertBorderlessPlacement.
     */
    private boolean dorneno$applying;

    @Override
    public FullscreenMode mode() {
        return this.dorneno$currentMode;
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode) {
        // Defaults to saving the mode to config and skipping the call when the mode is unchanged.
        this.setFullscreenMode(mode, true, false);
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode, boolean persist) {
        this.setFullscreenMode(mode, persist, false);
    }

    @Override
    public void setFullscreenMode(FullscreenMode mode, boolean persist, boolean force) {
        // A call made while a change is being applied, such as one triggered by method_4479 or the
        // option sync, is ignored instead of recursing.
        if (this.dorneno$applying) {
            return;
        }
        // force lets the current mode be applied again; without it, repeating the current mode
        // does nothing.
        if (!force && this.dorneno$currentMode == mode) {
            return;
        }

        this.dorneno$applying = true;
        try {
            this.dorneno$currentMode = mode;
            // EXCLUSIVE sets both flags true, OFF sets both false, and BORDERLESS sets field_5191
            // true and field_5177 false until the borderless path sets it true.
            this.field_5191 = mode != FullscreenMode.OFF;
            this.field_5177 = mode == FullscreenMode.EXCLUSIVE;

            // Runs method_4479 with the injection below, which handles BORDERLESS itself and
            // leaves the other modes to the original body.
            this.dorneno$invokeSetMode();
            this.syncOptionsFullscreen();

            if (persist) {
                // Saved by enum constant name.
                ConfigManager.get().savedFullscreenMode = mode.name();
                ConfigManager.save();
            }
        } finally {
            // Cleared in finally so a failing save does not leave every later call ignored.
            this.dorneno$applying = false;
        }
    }

    @Inject(method = "method_4500", at = @At("HEAD"), cancellable = true)
    private void dorneno$cycleFullscreenMode(CallbackInfo ci) {
        // Cycles OFF to EXCLUSIVE to BORDERLESS and back to OFF, then cancels so the original
        // method_4500 body never runs.
        FullscreenMode next = switch (this.dorneno$currentMode) {
            case OFF -> FullscreenMode.EXCLUSIVE;
            case EXCLUSIVE -> FullscreenMode.BORDERLESS;
            case BORDERLESS -> FullscreenMode.OFF;
        };
        this.setFullscreenMode(next);
        ci.cancel();
    }

    @Inject(method = "method_4485", at = @At("HEAD"), cancellable = true)
    private void dorneno$guardBorderlessFullscreenLoop(CallbackInfo ci) {
        // While already borderless, method_4485 is skipped entirely.
        if (this.dorneno$currentMode == FullscreenMode.BORDERLESS && this.dorneno$wasBorderless) {
            ci.cancel();
        }
    }

    @Inject(method = "method_4479", at = @At("HEAD"), cancellable = true)
    private void dorneno$applyBorderlessFullscreen(CallbackInfo ci) {
        class_1041 self = (class_1041) (Object) this;

        if (this.dorneno$currentMode == FullscreenMode.BORDERLESS) {
            class_313 monitor = this.method_20831();
            // With no monitor the original method_4479 runs unchanged, and wasBorderless stays as
            // it was.
            if (monitor == null) {
                return;
            }

            // Only on entry, so reapplying borderless does not overwrite the saved values with the
            // borderless layout.
            if (!this.dorneno$wasBorderless) {
                this.field_5175 = this.field_5183;
                this.field_5185 = this.field_5198;
                this.field_5174 = this.field_5182;
                this.field_5184 = this.field_5197;
            }

            BorderlessFullscreen.enable(self, monitor);
            this.dorneno$wasBorderless = true;
            // field_5177 is set true only after BorderlessFullscreen.enable has run.
            this.field_5177 = true;
            this.dorneno$refreshWindowSize();
            ci.cancel();
        } else if (this.dorneno$wasBorderless) {
            // Runs before the original method_4479 body, which is not cancelled on this path.
            BorderlessFullscreen.disableDecorations(self);
            this.dorneno$wasBorderless = false;
        }
    }

    @Override
    public void reassertBorderlessPlacement() {
        // Skipped outside borderless and during setFullscreenMode, which does its own layout.
        if (this.dorneno$currentMode != FullscreenMode.BORDERLESS || this.dorneno$applying) {
            return;
        }

        class_313 monitor = this.method_20831();
        if (monitor == null) {
            return;
        }

        BorderlessFullscreen.reassert((class_1041) (Object) this, monitor);
        this.dorneno$refreshWindowSize();
    }

    private void syncOptionsFullscreen() {
        class_315 options = class_310.method_1551().field_1690;
        boolean vanillaFullscreen = this.dorneno$currentMode == FullscreenMode.EXCLUSIVE;
        // Only EXCLUSIVE maps to true, so borderless reports false; the option is written only
        // when it differs from that value.
        if (options.method_42447().method_41753() != vanillaFullscreen) {
            options.method_42447().method_41748(vanillaFullscreen);
        }
    }

    private void dorneno$refreshWindowSize() {
        // One-element arrays serve as GLFW out-parameters.
        int[] x = new int[1];
        int[] y = new int[1];
        int[] w = new int[1];
        int[] h = new int[1];
        GLFW.glfwGetWindowPos(this.dorneno$windowHandle(), x, y);
        GLFW.glfwGetWindowSize(this.dorneno$windowHandle(), w, h);
        this.field_5183 = x[0];
        this.field_5198 = y[0];
        // Sizes are clamped to at least 1, so a reported width of 0 becomes 1.
        this.method_35642(w[0] > 0 ? w[0] : 1);
        this.method_35643(h[0] > 0 ? h[0] : 1);
        // Invoked after the new size is set, so method_4483 sees the updated values.
        this.dorneno$refreshFramebufferSize();
    }
}
