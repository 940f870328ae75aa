/*
 * Base menu screen that wraps its content in an enter and exit zoom transition and a layered
 * backdrop. A single progress value rises from 0 to 1 on each render call while entering. After
 * closeWithAnimation sets closing, the value falls back toward 0, and near zero finishDismiss
 * clears the glass and backdrop state and runs the deferred close action. The background is drawn
 * as blur, GPU glass dimming or a flat fill, depending on config, and it fades during exit. The
 * render method hands the subclass hooks to GpuGlassScreenSupport.render in a fixed order and then
 * draws a fade veil over everything.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_433;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.blur.BlurCompatNoop;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.render.GpuGlassScreenSupport;
import dorneno.ddrx.client.render.MenuBackdropRenderPhase;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.IconButton;

@Environment(EnvType.CLIENT)
public abstract class DorneNoScreen extends class_437 {

    protected static final int CONTENT_RADIUS = 14;
    protected static final int ROW_HEIGHT = 28;
    protected static final int ROW_GAP = 8;
    public static final int CHROME_PAD = 8;
    public static final int CHROME_BTN = 20;
    public static final int MENU_TINT      = 0x66000000;
    public static final int MENU_FLAT_FILL = 0x99000000;
    /**
     * Controls both the wordmark and the back button; the one-argument constructor turns it on.
     */
    protected final boolean showBrand;

    protected IconButton backButton;

    /**
     * Runs from 0 to 1 and drives the zoom, the veil, the backdrop fade and the moment of
     * dismissal.
     */
    private float enterProgress;
    private boolean closing;
    /**
     * Once set, render and background draw nothing, and further close requests are ignored.
     */
    private boolean dismissed;
    private Runnable pendingClose;

    /**
     * Shared by every instance; prepareInstantReveal sets it, and the next init that reads it
     * clears it, so it affects exactly one screen opening.
     */
    private static boolean skipNextEnterAnimation;

    protected DorneNoScreen(class_2561 title) {
        this(title, true);
    }

    protected DorneNoScreen(class_2561 title, boolean showBrand) {
        super(title);
        this.showBrand = showBrand;
        this.enterProgress = 0.0F;
    }

    protected boolean usesMenuBlur() {
        return true;
    }

    protected boolean usesEnterAnimation() {
        return true;
    }

    /**
     * While closing, this checks the next exit step without storing it, so visibility turns off in
     * step with the point where content stops drawing.
     */
    protected final boolean isMenuVisible() {
        if (dismissed) return false;
        if (!closing) return true;
        float progress = ScreenTransition.tickExit(enterProgress);
        return ScreenTransition.shouldDrawContent(progress, true);
    }

    public static void prepareInstantReveal() {
        skipNextEnterAnimation = true;
    }

    public static boolean consumeSkipNextEnterAnimation() {
        boolean skip = skipNextEnterAnimation;
        skipNextEnterAnimation = false;
        return skip;
    }

    /**
     * Only DorneNoScreen and class_433 targets are flagged to skip their entry animation; any
     * other target opens with the flag untouched.
     */
    protected final void setScreenRevealed(class_437 next) {
        if (next instanceof DorneNoScreen || next instanceof class_433) {
            prepareInstantReveal();
        }
        field_22787.method_1507(next);
    }

    protected final void closeToRevealed(class_437 next) {
        closeToRevealed(next, null);
    }

    /**
     * A DorneNoScreen target replaces this screen at once with no exit animation, and the flag
     * makes it appear fully revealed. Any other target waits for this screen's exit to finish. In
     * both paths, before runs just ahead of the switch.
     */
    protected final void closeToRevealed(class_437 next, Runnable before) {
        if (next instanceof DorneNoScreen) {
            if (before != null) {
                before.run();
            }
            setScreenRevealed(next);
            return;
        }
        closeWithAnimation(() -> {
            if (before != null) {
                before.run();
            }
            setScreenRevealed(next);
        });
    }

    /**
     * A second request while already closing is dropped, so the first pending action wins. With no
     * enter animation, or with progress still at about 0 (closed before any frame advanced it),
     * the action runs immediately; otherwise finishDismiss runs it when the exit reaches zero.
     */
    protected final void closeWithAnimation(Runnable action) {
        if (action == null || dismissed) return;
        if (closing) return;
        if (!usesEnterAnimation() || enterProgress <= 0.001F) {
            action.run();
            return;
        }
        closing = true;
        pendingClose = action;
    }

    /**
     * Shared backdrop and glass-panel state is cleared before the action runs, so the next screen
     * does not draw this screen's registered panels. pendingClose is nulled first, so the action
     * runs only once.
     */
    private void finishDismiss() {
        dismissed = true;
        closing = true;
        MenuBackdropRenderPhase.clear();
        LiquidGlassUniforms.get().clearRegisteredPanels();
        LiquidGlassCompats.get().beginFrame();
        Runnable done = pendingClose;
        pendingClose = null;
        if (done != null) {
            done.run();
        }
    }

    /**
     * Transition state is reset on every init, and the skip flag is consumed even when this screen
     * has no enter animation. The back button sits top-right; for example, a width of 320 puts it
     * at x = 320 - 8 - 20 = 292.
     */
    @Override
    protected void method_25426() {
        backButton = null;
        closing = false;
        dismissed = false;
        pendingClose = null;
        boolean skipEnter = consumeSkipNextEnterAnimation() || !usesEnterAnimation();
        enterProgress = skipEnter ? 1.0F : 0.0F;

        if (showBrand) {
            backButton = new IconButton(field_22789 - CHROME_PAD - CHROME_BTN, CHROME_PAD,
                    CHROME_BTN, class_2561.method_43471("gui.back"),
                    DorneNoIcons::chevronLeft, this::method_25419);
        }
    }

    @Override
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (!isMenuVisible()) return;

        // During exit the backdrop follows closeBackdropVisibility. Blur is only drawn while
        // visibility is above 0.25, and below that only the dim layer fades. Example: base 0x66
        // (102) at visibility 0.5 gives dim 0.4 * 0.5 = 0.2, so an alpha of 51 is filled.
        if (closing) {
            float vis = ScreenTransition.closeBackdropVisibility(enterProgress);
            if (vis <= 0.001F) return;

            boolean blur = usesMenuBlur() && ConfigManager.get().blurEnabled;
            boolean gpuGlass = MenuChromeRenderer.usesGpuGlass();
            if (blur && vis > 0.25F && !gpuGlass) {
                BlurCompats.get().drawBackdrop(this, gfx);
            } else {
                BlurCompats.noteBackdropDraw(true);
            }
            // The base alpha equals the top byte of MENU_TINT when software blur is used, and of
            // MENU_FLAT_FILL otherwise.
            int baseAlpha = blur && !gpuGlass ? 0x66 : 0x99;
            float dim = (baseAlpha / 255.0F) * vis;
            // GPU glass receives the dim as a uniform instead of a filled rectangle.
            if (gpuGlass) {
                LiquidGlassUniforms.get().setMenuDim(dim);
            } else if (dim > 0.001F) {
                gfx.method_25294(0, 0, field_22789, field_22790, Math.round(dim * 255.0F) << 24);
            }
            return;
        }

        // Steady state: GPU glass gets a fixed 0.60 dim, software blur gets the blur plus
        // MENU_TINT, and with blur off a flat backdrop is drawn.
        if (usesMenuBlur() && ConfigManager.get().blurEnabled) {
            if (MenuChromeRenderer.usesGpuGlass()) {
                LiquidGlassUniforms.get().setMenuDim(0.60F);
                BlurCompats.noteBackdropDraw(true);
            } else {
                BlurCompats.get().drawBackdrop(this, gfx);
                gfx.method_25294(0, 0, field_22789, field_22790, MENU_TINT);
            }
        } else {
            BlurCompatNoop.drawFlatBackdrop(this, gfx);
            BlurCompats.noteBackdropDraw(true);
        }
    }

    /**
     * Steps run in this order: advance progress, dismiss and return if the exit has reached about
     * zero, skip drawing once the exit falls below the content threshold, then draw the layers.
     * UiMotion.beginFrame runs before the ticks that read UiMotion.deltaSeconds().
     */
    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (dismissed) return;
        UiMotion.beginFrame();
        if (closing) {
            enterProgress = ScreenTransition.tickExit(enterProgress);
        } else if (usesEnterAnimation()) {
            enterProgress = ScreenTransition.tickEnter(enterProgress);
        } else {
            enterProgress = 1.0F;
        }

        boolean finishClose = closing && enterProgress <= 0.001F;
        if (finishClose) {
            finishDismiss();
            return;
        }
        if (!ScreenTransition.shouldDrawContent(enterProgress, closing)) {
            return;
        }

        prepareFrameAnimations();
        // The callbacks are passed as: an empty slot, the superclass render, screen glass
        // registration, content glass registration, content, overlay glass registration, and
        // finally the overlay icon with the chrome. Progress, the closing flag and the screen size
        // are passed along as well.
        GpuGlassScreenSupport.render(gfx, mouseX, mouseY, partialTick,
                () -> {},
                () -> super.method_25394(gfx, mouseX, mouseY, partialTick),
                () -> registerScreenGlass(gfx, mouseX, mouseY, partialTick),
                () -> registerContentGlass(gfx, mouseX, mouseY, partialTick),
                () -> renderScreenContent(gfx, mouseX, mouseY, partialTick),
                () -> registerOverlayGlass(gfx),
                () -> {
                    // drawOverlayGlass draws the back button icon only with GPU glass, and
                    // renderScreenChrome draws the button only without it, so each frame draws the
                    // button in exactly one of the two ways.
                    drawOverlayGlass(gfx, mouseX, mouseY, partialTick);
                    renderScreenChrome(gfx, mouseX, mouseY, partialTick);
                },
                enterProgress, closing, field_22789, field_22790);

        // Drawn after every layer, so the veil covers content and chrome alike.
        ScreenTransition.drawFadeVeil(gfx, field_22789, field_22790, enterProgress, closing);
    }

    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {}

    protected void registerOverlayGlass(class_332 gfx) {
        if (backButton != null) {
            backButton.registerGpuGlass(gfx);
        }
    }

    protected void drawOverlayGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (backButton != null && MenuChromeRenderer.usesGpuGlass()) {
            backButton.renderOverlayIcon(gfx, mouseX, mouseY, partialTick);
        }
    }

    protected void prepareFrameAnimations() {}

    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {}

    /**
     * The same rectangle is pushed as both the registration clip and the scissor, and the content
     * is shifted up by scrollOffset. The finally block pops everything in reverse order, so an
     * exception in drawContent leaves no matrix, scissor or clip unbalanced.
     */
    protected final void withScrollClip(class_332 gfx, int left, int top, int right, int bottom,
                                        float scrollOffset, ScrollContentDraw drawContent) {
        MenuChromeRenderer.pushRegistrationClip(left, top, right, bottom);
        gfx.method_44379(left, top, right, bottom);
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(0.0F, -scrollOffset);
        try {
            drawContent.draw(gfx);
        } finally {
            gfx.method_51448().popMatrix();
            gfx.method_44380();
            MenuChromeRenderer.popRegistrationClip();
        }
    }

    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {}

    /**
     * The title is skipped when null or empty, and otherwise centered; for example, width 320 and
     * title width 80 give x = 120.
     */
    private void renderScreenChrome(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (showBrand) {
            DorneNoText.drawLogo(gfx, BrandWordmark.text(), 20.0F, 18.0F,
                    BrandWordmark.color(), true);
        }
        if (method_25440() != null && !method_25440().getString().isEmpty()) {
            class_2561 title = DorneNoFonts.uiHeader(method_25440());
            int w = DorneNoText.width(field_22793, title);
            DorneNoText.drawUiHeader(gfx, title, (field_22789 - w) / 2.0f, 20.0F, 0xFFE7EBF0, true);
        }
        if (backButton != null && !MenuChromeRenderer.usesGpuGlass()) {
            backButton.method_25394(gfx, mouseX, mouseY, partialTick);
        }
    }

    /**
     * When the back button contains the point, it gets the click and its result is returned; super
     * never sees that event.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (backButton != null && backButton.method_25405(event.comp_4798(), event.comp_4799())) {
            return backButton.method_25402(event, doubleClick);
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /**
     * Callback for withScrollClip, which draws in scrolled, clipped coordinates.
     */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    protected interface ScrollContentDraw {
        void draw(class_332 gfx);
    }
}
