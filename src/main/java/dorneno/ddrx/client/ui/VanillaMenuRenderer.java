package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.blur.BlurCompatNoop;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.render.GpuGlassScreenSupport;
import dorneno.ddrx.client.render.MenuBackdropRenderPhase;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Draws the DorneNo backdrop and the open/close transitions for vanilla pause and options screens.
 */
@Environment(EnvType.CLIENT)
public final class VanillaMenuRenderer {

    private VanillaMenuRenderer() {
    }

    /** Draws the blurred or flat backdrop, or the fading dim while closing. */
    public static void drawBackground(class_437 screen, class_332 gfx, float enterProgress, boolean closing, boolean dismissed) {
        if (dismissed) {
            return;
        }
        if (closing) {
            float predicted = ScreenTransition.tickExit(enterProgress);
            // Predicts the next exit step; once content would no longer be drawn, the backdrop is
            // skipped too, so it never outlasts the widgets.
            if (!ScreenTransition.shouldDrawContent(predicted, true)) {
                return;
            }
            float vis = ScreenTransition.closeBackdropVisibility(enterProgress);
            // Near-zero visibility draws nothing rather than a fill of alpha 0.
            if (vis > 0.001F) {
                // Full dim is alpha 0x99 (153), scaled by visibility; at 0.5 that is round(76.5) =
                // 77, shifted into the top byte of a black fill.
                int alpha = Math.round(0x99 * vis);
                if (alpha > 0) {
                    gfx.method_25294(0, 0, screen.field_22789, screen.field_22790, alpha << 24);
                }
            }
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        if (ConfigManager.get().blurEnabled && MenuChromeRenderer.usesGpuGlass()) {
            // GPU glass pass handles blur; only set the dim level.
            LiquidGlassUniforms.get().setMenuDim(0.6f);
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        if (ConfigManager.get().blurEnabled) {
            BlurCompats.get().drawBackdrop(screen, gfx);
            // The tint goes over the blurred backdrop, so it must follow drawBackdrop.
            gfx.method_25294(0, 0, screen.field_22789, screen.field_22790, DorneNoScreen.MENU_TINT);
        } else {
            BlurCompatNoop.drawFlatBackdrop(screen, gfx);
            BlurCompats.noteBackdropDraw(true);
        }
    }

    /** Draws the vanilla widgets through the glass pass, then the fade veil. */
    public static void render(
            class_437 screen,
            class_332 gfx,
            int mouseX,
            int mouseY,
            float delta,
            float enterProgress,
            boolean closing,
            Runnable superRender
    ) {
        // Starts the motion frame before the glass pass renders any widgets.
        UiMotion.beginFrame();
        GpuGlassScreenSupport.render(gfx, mouseX, mouseY, delta, () -> {}, superRender, null, null, null, null, null, enterProgress, closing, screen.field_22789, screen.field_22790);
        // The veil is drawn last so it covers both backdrop and widgets.
        ScreenTransition.drawFadeVeil(gfx, screen.field_22789, screen.field_22790, enterProgress, closing);
    }

    /** A restyled screen's background hook: draws the backdrop for its transition; false when styling is off. */
    public static boolean drawStyledBackground(class_437 screen, class_332 gfx) {
        if (!VanillaMenuStyle.enabled()) return false;
        VanillaMenuTransition state = VanillaMenuTransition.of(screen);
        drawBackground(screen, gfx, state.enterProgress, state.closing, state.dismissed);
        return true;
    }

    /** A restyled screen's render hook: ticks its transition and renders through the glass pass; false when styling is off. */
    public static boolean renderStyled(class_437 screen, class_332 gfx, int mouseX, int mouseY, float delta, Runnable superRender) {
        if (!VanillaMenuStyle.enabled()) return false;
        VanillaMenuTransition state = VanillaMenuTransition.of(screen);
        // A true return skips rendering for this frame, but the hook still reports the screen as
        // handled.
        if (!state.tickRender()) {
            render(screen, gfx, mouseX, mouseY, delta, state.enterProgress, state.closing, superRender);
        }
        return true;
    }

    /** Clears backdrop and glass state after the close animation, then runs the pending close. */
    public static void finishDismiss(Runnable pendingClose) {
        // Backdrop and glass state are cleared before the pending close runs, so the next screen
        // starts without this menu's panels.
        MenuBackdropRenderPhase.clear();
        LiquidGlassUniforms.get().clearRegisteredPanels();
        LiquidGlassCompats.get().beginFrame();
        if (pendingClose != null) {
            pendingClose.run();
        }
    }
}
