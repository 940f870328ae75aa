/*
 * Renders a screen through caller-supplied callbacks, choosing a two-pass liquid-glass path or a
 * single plain path by MenuChromeRenderer.usesGpuGlass(). The shorter render overloads each
 * forward to a longer one, filling in null overlay callbacks, an enterProgress of 1.0, closing
 * false and a 0 by 0 screen size, so the last overload holds all the logic. In the glass path the
 * same renderWidgets callback runs twice, once while LiquidGlassUiPass is in REGISTER and once in
 * DRAW, and both phases sit inside one ScreenTransition zoom push and pop. LiquidGlassUiPass and
 * the forced performance flag are shared static state, reset in a finally block on each path.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.blur.ScreenBlurSlot;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.ui.animation.ScreenTransition;

/**
 * Shared liquid-glass screen rendering.
 * <p>
 * Register passes run sequentially (content first, then chrome), then a separate draw pass
 * renders widgets, content and overlay.
 */
@Environment(EnvType.CLIENT)
public final class GpuGlassScreenSupport {
    private GpuGlassScreenSupport() {
    }

    /**
     * @param renderBackground background, drawn before any glass
     * @param renderWidgets    draws each widget with {@link LiquidGlassUiPass}
     * @param registerScreenGlass global screen panels
     * @param registerContentGlass optional content panels
     * @param renderContent    content/text drawn after the widgets
     */
    public static void render(
            class_332 gfx, int mouseX, int mouseY, float partialTick,
            Runnable renderBackground,
            Runnable renderWidgets,
            Runnable registerScreenGlass,
            Runnable registerContentGlass,
            Runnable renderContent) {
        // Defaults: no registerOverlay or drawOverlay, enterProgress 1.0 and a screen size of 0 by
        // 0.
        render(gfx, mouseX, mouseY, partialTick,
                renderBackground,
                renderWidgets,
                registerScreenGlass,
                registerContentGlass,
                renderContent,
                null,
                null,
                1.0f,
                0,
                0);
    }

    /** Additional glass can be registered through {@code registerOverlay}. */
    public static void render(
            class_332 gfx, int mouseX, int mouseY, float partialTick,
            Runnable renderBackground,
            Runnable renderWidgets,
            Runnable registerScreenGlass,
            Runnable registerContentGlass,
            Runnable renderContent,
            Runnable registerOverlay) {
        // Same defaults as the overload above, but keeps the given registerOverlay.
        render(gfx, mouseX, mouseY, partialTick,
                renderBackground,
                renderWidgets,
                registerScreenGlass,
                registerContentGlass,
                renderContent,
                registerOverlay,
                null,
                1.0f,
                0,
                0);
    }

    public static void render(
            class_332 gfx, int mouseX, int mouseY, float partialTick,
            Runnable renderBackground,
            Runnable renderWidgets,
            Runnable registerScreenGlass,
            Runnable registerContentGlass,
            Runnable renderContent,
            Runnable registerOverlay,
            Runnable drawOverlay) {
        // Keeps both overlay callbacks and defaults only enterProgress and the screen size.
        render(gfx, mouseX, mouseY, partialTick,
                renderBackground,
                renderWidgets,
                registerScreenGlass,
                registerContentGlass,
                renderContent,
                registerOverlay,
                drawOverlay,
                1.0f,
                0,
                0);
    }

    public static void render(
            class_332 gfx, int mouseX, int mouseY, float partialTick,
            Runnable renderBackground,
            Runnable renderWidgets,
            Runnable registerScreenGlass,
            Runnable registerContentGlass,
            Runnable renderContent,
            Runnable registerOverlay,
            Runnable drawOverlay,
            float enterProgress,
            int screenW,
            int screenH) {
        // Forwards with closing set to false.
        render(gfx, mouseX, mouseY, partialTick,
                renderBackground,
                renderWidgets,
                registerScreenGlass,
                registerContentGlass,
                renderContent,
                registerOverlay,
                drawOverlay,
                enterProgress,
                false,
                screenW,
                screenH);
    }

    /** {@code closing} is passed to the screen transition. */
    public static void render(
            class_332 gfx, int mouseX, int mouseY, float partialTick,
            Runnable renderBackground,
            Runnable renderWidgets,
            Runnable registerScreenGlass,
            Runnable registerContentGlass,
            Runnable renderContent,
            Runnable registerOverlay,
            Runnable drawOverlay,
            float enterProgress,
            boolean closing,
            int screenW,
            int screenH) {

        // Runs before pushZoom, so the background lies outside the transition applied to gfx;
        // renderBackground and renderWidgets have no null checks and must be non-null, while the
        // other callbacks may be null.
        renderBackground.run();

        if (MenuChromeRenderer.usesGpuGlass()) {
            // The zoom transition wraps both the register and the draw pass.
            boolean zoomed = ScreenTransition.pushZoom(gfx, screenW, screenH, enterProgress, closing);
            try {
                // Pass 1 — register. Content glass first, then screen glass, widgets and overlay.
                LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.REGISTER);
                if (registerContentGlass != null) {
                    registerContentGlass.run();
                }
                if (registerScreenGlass != null) {
                    registerScreenGlass.run();
                }
                renderWidgets.run();
                if (registerOverlay != null) {
                    registerOverlay.run();
                }

                // Composite the glass batch after the backdrop blur when one is available;
                // otherwise drop the registered panels and fall back to performance chrome.
                if (ScreenBlurSlot.tryScheduleGlassCompositeStratum(gfx)
                        || ScreenBlurSlot.backdropBlurRequested()) {
                    // Reached when tryScheduleGlassCompositeStratum returns true, or, only if it
                    // returned false, when backdropBlurRequested does; the flush is handed to
                    // MenuBackdropRenderPhase.defer instead of being called here.
                    MenuBackdropRenderPhase.defer(() -> LiquidGlassCompats.get().flushGlassBatch(true));
                } else {
                    // registerScreenGlass then runs a second time with the pass off and
                    // performance forced, so it executes under those settings;
                    // registerContentGlass and registerOverlay are not rerun.
                    LiquidGlassUniforms.get().clearRegisteredPanels();
                    LiquidGlassUiPass.off();
                    MenuChromeRenderer.forcePerformance(true);
                    if (registerScreenGlass != null) {
                        registerScreenGlass.run();
                    }
                }

                // Pass 2 — draw.
                runDrawPass(renderWidgets, renderContent, drawOverlay);
            } finally {
                // Runs even if a callback throws, so the pass phase, the performance flag and the
                // zoom never leak into later frames; popZoom receives the flag pushZoom returned.
                LiquidGlassUiPass.off();
                MenuChromeRenderer.forcePerformance(false);
                ScreenTransition.popZoom(gfx, zoomed);
            }
        } else {
            // Without GPU glass there is no register phase: each callback runs once, and
            // registerContentGlass and registerOverlay are never called.
            boolean zoomed = ScreenTransition.pushZoom(gfx, screenW, screenH, enterProgress, closing);
            try {
                if (registerScreenGlass != null) {
                    registerScreenGlass.run();
                }
                renderWidgets.run();
                if (renderContent != null) renderContent.run();
                if (drawOverlay != null) drawOverlay.run();
            } finally {
                // Resets the same static state as the glass branch, so a plain render also leaves
                // LiquidGlassUiPass off and performance mode unforced.
                LiquidGlassUiPass.off();
                MenuChromeRenderer.forcePerformance(false);
                ScreenTransition.popZoom(gfx, zoomed);
            }
        }
    }

    /**
     * Wraps widgets, content and overlay in the DRAW phase and switches the pass off again;
     * renderWidgets therefore runs here for the second time, after its REGISTER run.
     */
    private static void runDrawPass(Runnable renderWidgets, Runnable renderContent,
                                    Runnable drawOverlay) {
        LiquidGlassUiPass.set(LiquidGlassUiPass.Phase.DRAW);
        renderWidgets.run();
        if (renderContent != null) renderContent.run();
        if (drawOverlay != null) drawOverlay.run();
        LiquidGlassUiPass.off();
    }
}
