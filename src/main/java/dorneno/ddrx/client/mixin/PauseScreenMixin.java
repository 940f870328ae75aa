/*
 * Restyles the pause screen in one of two modes, chosen by the useClassicPauseScreen config flag.
 * Styled mode cancels the two injected vanilla draw methods and draws its own backdrop, glass
 * content, fade veil, logo and compat notice. Classic mode lets vanilla draw and only adds the
 * logo, the notice and a switch button on top. Each init resets the animation fields, strips
 * earlier chrome and pill widgets, and rebuilds the widgets for the active mode. Styled button
 * actions go through dorneno$closeWithAnimation, which stores the action; the render injection
 * then runs the exit animation each frame, and dorneno$finishDismiss runs the action once progress
 * reaches zero.
 */
package dorneno.ddrx.client.mixin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_9848;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.compat.CompatStatus;
import dorneno.ddrx.client.compat.blur.BlurCompatNoop;
import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.render.GpuGlassScreenSupport;
import dorneno.ddrx.client.render.MenuBackdropRenderPhase;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.ui.PauseScreenLogoRenderer;
import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.ScreenTransition;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Replaces the vanilla pause menu background and buttons with DorneNo pills.
 */
@Mixin(class_433.class)
@Environment(EnvType.CLIENT)
public abstract class PauseScreenMixin extends class_437 {
    /**
     * Layout metrics for the top-right chrome row, in GUI pixels: the margin from the screen edge,
     * the gap between buttons, the pill height and the icon-button size.
     */
    private static final int CHROME_PAD = 8;
    private static final int CHROME_GAP = 6;
    private static final int CHROME_BTN_H = 18;
    private static final int CHROME_ICON = 18;

    /**
     * Vanilla sprite shown on the Report Bugs button.
     */
    private static final class_2960 PAUSE_BUG_SPRITE = class_2960.method_60656("pause_menu/bug");

    /**
     * Vanilla sprite shown on the Send Feedback button.
     */
    private static final class_2960 PAUSE_FEEDBACK_SPRITE = class_2960.method_60656("pause_menu/social_interactions");

    /**
     * Vanilla sprite shown on the Player Reporting button.
     */
    private static final class_2960 PAUSE_REPORTING_SPRITE = class_2960.method_60656("pause_menu/player_reporting");

    /**
     * Animation progress from 0 to 1. It is ticked toward 1 while entering and toward 0 while
     * closing, and counts as finished at or below 0.001.
     */
    @Unique
    private float dorneno$enterProgress;

    /**
     * True once a close animation has started; it blocks further close requests and switches
     * rendering to the exit tick.
     */
    @Unique
    private boolean dorneno$closing;

    /**
     * Set when the exit has finished; both styled render injections then draw nothing until the
     * next init clears it.
     */
    @Unique
    private boolean dorneno$dismissed;

    /**
     * Action deferred until the close animation ends; dorneno$finishDismiss takes it and clears
     * it, so it runs at most once.
     */
    @Unique
    private Runnable dorneno$pendingClose;

    /**
     * Only satisfies the superclass constructor for compilation; a mixin class is never
     * instantiated itself.
     */
    protected PauseScreenMixin() {
        super(class_2561.method_43473());
    }

    /**
     * Replaces the background pass in styled mode; classic mode returns early and leaves vanilla
     * untouched.
     */
    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledBackground(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (ConfigManager.get().useClassicPauseScreen) {
            return;
        }
        ci.cancel();
        if (dorneno$dismissed) return;
        // While closing, this predicts the next exit tick without storing it, so the backdrop
        // stops in the same frame the content does; only the main render injection advances the
        // real progress.
        if (dorneno$closing) {
            float predicted = ScreenTransition.tickExit(dorneno$enterProgress);
            if (!ScreenTransition.shouldDrawContent(predicted, true)) {
                return;
            }
            float vis = ScreenTransition.closeBackdropVisibility(dorneno$enterProgress);
            if (vis > 0.001f) {
                // Black fill whose alpha scales down from 0x99 at full visibility; e.g. vis 0.5
                // gives round(153 × 0.5) = 77, which is shifted into the top byte of the ARGB
                // color.
                int alpha = Math.round(0x99 * vis);
                if (alpha > 0) {
                    gfx.method_25294(0, 0, field_22789, field_22790, alpha << 24);
                }
            }
            // Records that a backdrop was drawn this frame, on both the closing path and the open
            // path.
            BlurCompats.noteBackdropDraw(true);
            return;
        }
        BlurCompatNoop.drawFlatBackdrop(this, gfx);
        BlurCompats.noteBackdropDraw(true);
    }

    /**
     * Main styled render: it advances either the enter or the exit animation once per frame and
     * then draws everything; classic mode falls through to vanilla.
     */
    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledPause(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (ConfigManager.get().useClassicPauseScreen) {
            return;
        }
        ci.cancel();
        if (dorneno$dismissed) return;

        UiMotion.beginFrame();
        if (dorneno$closing) {
            dorneno$enterProgress = ScreenTransition.tickExit(dorneno$enterProgress);
        } else {
            dorneno$enterProgress = ScreenTransition.tickEnter(dorneno$enterProgress);
        }

        // The close completes here, inside the render pass, once exit progress falls to 0.001 or
        // below; finishDismiss then runs the deferred action and nothing more is drawn.
        boolean finishClose = dorneno$closing && dorneno$enterProgress <= 0.001f;
        if (finishClose) {
            dorneno$finishDismiss();
            return;
        }

        if (!ScreenTransition.shouldDrawContent(dorneno$enterProgress, dorneno$closing)) {
            return;
        }

        // The second callback calls the superclass version of the cancelled method, so vanilla's
        // drawing still happens inside GpuGlassScreenSupport, together with the progress, the
        // closing flag and the screen size; the first callback is empty and the five nulls are
        // left unset.
        GpuGlassScreenSupport.render(gfx, mouseX, mouseY, delta, () -> {
        }, () -> super.method_25394(gfx, mouseX, mouseY, delta), null, null, null, null, null,
                dorneno$enterProgress, dorneno$closing, field_22789, field_22790);

        // The veil, logo and notice are drawn after the content so they sit on top of it.
        ScreenTransition.drawFadeVeil(gfx, field_22789, field_22790, dorneno$enterProgress, dorneno$closing);
        PauseScreenLogoRenderer.render(gfx, class_310.method_1551().field_1772, mouseX, mouseY);
        dorneno$renderCompatNotice(gfx);
    }

    /**
     * In styled mode the HEAD injection cancels first, so this RETURN injection only ever draws in
     * classic mode.
     */
    @Inject(method = "method_25394", at = @At("RETURN"))
    private void dorneno$renderClassicChrome(class_332 graphics, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // Classic mode keeps vanilla's own layout and only adds the logo and compat notice on top.
        if (ConfigManager.get().useClassicPauseScreen) {
            PauseScreenLogoRenderer.render(graphics, class_310.method_1551().field_1772, mouseX, mouseY);
            dorneno$renderCompatNotice(graphics);
        }
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void dorneno$stylePauseMenu(CallbackInfo ci) {
        // Progress starts at 1 when a caller asked to skip the enter animation, otherwise at 0,
        // and all close state is reset on every init.
        dorneno$enterProgress = DorneNoScreen.consumeSkipNextEnterAnimation() ? 1f : 0f;
        dorneno$closing = false;
        dorneno$dismissed = false;
        dorneno$pendingClose = null;

        // Removing comes before adding so repeated inits don't stack duplicate widgets; the chrome
        // pass also catches the classic vanilla switch button, and then every PillButton is
        // removed.
        dorneno$removeChromeWidgets();
        dorneno$removeStyledMenuButtons();
        if (ConfigManager.get().useClassicPauseScreen) {
            dorneno$addClassicTopChrome();
        } else {
            dorneno$replaceVanillaButtonsWithPills();
            dorneno$addDorneNoTopChrome();
        }
    }

    @Unique
    private void dorneno$closeWithAnimation(final Runnable action) {
        // Null actions and requests made while already closing or dismissed are ignored, so a
        // second click cannot queue another action.
        if (action == null || dorneno$closing || dorneno$dismissed) {
            return;
        }
        // If the enter animation has not advanced, there is nothing to animate out, so the action
        // runs at once.
        if (dorneno$enterProgress <= 0.001f) {
            action.run();
            return;
        }
        dorneno$closing = true;
        dorneno$pendingClose = action;
    }

    @Unique
    private void dorneno$finishDismiss() {
        // The screen is marked dismissed before the action runs, so any later render call draws
        // nothing; the shared backdrop and liquid-glass state is reset here as well.
        dorneno$dismissed = true;
        dorneno$closing = true;
        MenuBackdropRenderPhase.clear();
        LiquidGlassUniforms.get().clearRegisteredPanels();
        LiquidGlassCompats.get().beginFrame();

        // The field is cleared before the action runs, so the action cannot run twice even if it
        // leads back into this method.
        Runnable done = dorneno$pendingClose;
        dorneno$pendingClose = null;
        if (done != null) {
            done.run();
        }
    }

    @Unique
    private void dorneno$replaceVanillaButtonsWithPills() {
        // Gives VanillaMenuLayout a host that removes and adds widgets on this screen, a wrapper
        // that turns each button action into an animated close, and the icon chooser.
        VanillaMenuLayout.restylePause(
                this,
                new VanillaMenuLayout.WidgetHost() {
                    @Override
                    public void remove(class_339 widget) {
                        PauseScreenMixin.this.method_37066(widget);
                    }

                    @Override
                    public <T extends class_339> T add(T widget) {
                        return PauseScreenMixin.this.method_37063(widget);
                    }
                },
                action -> () -> dorneno$closeWithAnimation(action),
                PauseScreenMixin::dorneno$iconForPauseButton
        );
    }

    @Unique
    private static IconButton.IconPainter dorneno$iconForPauseButton(class_2561 message) {
        // Picks an icon by translation key, where the first matching check wins; any button
        // matching none of them gets the sliders icon.
        if (VanillaMenuLayout.matches(message, "menu.reportBugs")) {
            return dorneno$vanillaSpritePainter(PAUSE_BUG_SPRITE, DorneNoIcons::usage);
        }
        if (VanillaMenuLayout.matches(message, "menu.sendFeedback")) {
            return dorneno$vanillaSpritePainter(PAUSE_FEEDBACK_SPRITE, DorneNoIcons::customChat);
        }
        if (VanillaMenuLayout.matches(message, "menu.playerReporting", "gui.socialInteractions")) {
            return dorneno$vanillaSpritePainter(PAUSE_REPORTING_SPRITE, DorneNoIcons::sliders);
        }
        if (VanillaMenuLayout.matches(message, "menu.inviteFriends", "narrator.button.friends")) {
            return DorneNoIcons::friends;
        }
        return DorneNoIcons::sliders;
    }

    @Unique
    private static IconButton.IconPainter dorneno$vanillaSpritePainter(class_2960 sprite, IconButton.IconPainter fallback) {
        return (gfx, x, y, size, color) -> {
            // Alpha is the top byte of the ARGB color scaled to 0..1; e.g. 0x80 gives 128/255 ≈
            // 0.50, which is passed through class_9848.method_61317 as the sprite's color.
            float a = ((color >>> 24) & 0xFF) / 255f;
            gfx.method_52707(class_10799.field_56883, sprite, x, y, size, size, class_9848.method_61317(a));
            // The fallback icon is always painted on top of the sprite.
            fallback.paint(gfx, x, y, size, color);
        };
    }

    @Unique
    private void dorneno$addDorneNoTopChrome() {
        // Buttons are laid out from right to left: the switch pill sits flush with the right
        // margin, the mod-browser pill goes to its left, and the settings icon to the left of
        // that, each separated by CHROME_GAP.
        int y = CHROME_PAD;
        class_2561 switchLabel = DorneNoFonts.ui(class_2561.method_43471("dorneno.pause.switch_classic"));
        // Width is the label width plus 20, capped at 140; on a 427 px wide screen a 90 px label
        // gives 110 and x = 427 − 8 − 110 = 309.
        int switchW = Math.min(this.field_22793.method_27525(switchLabel) + 20, 140);
        int switchX = this.field_22789 - CHROME_PAD - switchW;
        method_37063(new PillButton(switchX, y, switchW, CHROME_BTN_H, switchLabel, () ->
                dorneno$closeWithAnimation(() -> {
                    ConfigManager.get().useClassicPauseScreen = true;
                    ConfigManager.save();
                    // Opens a fresh pause screen with the same flag as this one, and its init then
                    // builds the classic layout.
                    field_22787.method_1507(new class_433(dorneno$showsPauseMenu()));
                })));

        class_2561 modLabel = DorneNoFonts.ui(class_2561.method_43471("dorneno.editor.mod_browser"));
        int modW = Math.min(this.field_22793.method_27525(modLabel) + 28, 120);
        int modX = switchX - CHROME_GAP - modW;
        method_37063(new PillButton(modX, y, modW, CHROME_BTN_H, modLabel, () ->
                dorneno$closeWithAnimation(() -> field_22787.method_1507(new ModBrowserScreen(this))))
                .icon(DorneNoIcons::grid));

        int settingsX = modX - CHROME_GAP - CHROME_ICON;
        method_37063(new IconButton(settingsX, y, CHROME_ICON,
                class_2561.method_43471("dorneno.editor.settings"),
                DorneNoIcons::sliders,
                () -> dorneno$closeWithAnimation(() -> field_22787.method_1507(new DorneNoSettingsScreen(this)))));
    }

    @Unique
    private void dorneno$addClassicTopChrome() {
        // Classic mode gets a single vanilla button that is 20 px tall and uses the same width
        // rule; it switches modes immediately, with no close animation.
        int y = CHROME_PAD;
        class_2561 label = DorneNoFonts.ui(class_2561.method_43471("dorneno.pause.switch_dorneno"));
        int w = Math.min(this.field_22793.method_27525(label) + 20, 140);
        int x = this.field_22789 - CHROME_PAD - w;
        method_37063(class_4185.method_46430(label, b -> {
            ConfigManager.get().useClassicPauseScreen = false;
            ConfigManager.save();
            field_22787.method_1507(new class_433(dorneno$showsPauseMenu()));
        }).method_46434(x, y, w, 20).method_46431());
    }

    @Unique
    private void dorneno$removeStyledMenuButtons() {
        // Matching children are collected first and removed afterwards, so the child list is not
        // changed while it is being iterated.
        List<class_364> toRemove = new ArrayList<>();
        for (class_364 child : this.method_25396()) {
            if (child instanceof PillButton) {
                toRemove.add(child);
            }
        }
        for (class_364 widget : toRemove) {
            method_37066(widget);
        }
    }

    @Unique
    private void dorneno$removeChromeWidgets() {
        // Removes every IconButton, plus any pill or non-pill button recognised as chrome by its
        // label; the PillButton exclusion keeps pills out of the vanilla-button branch.
        List<class_364> toRemove = new ArrayList<>();
        for (class_364 child : this.method_25396()) {
            if (child instanceof IconButton) {
                toRemove.add(child);
            } else if (child instanceof PillButton pill && dorneno$isChromePill(pill)) {
                toRemove.add(child);
            } else if (child instanceof class_4185 button
                    && !(child instanceof PillButton)
                    && dorneno$isChromeVanillaButton(button)) {
                toRemove.add(child);
            }
        }
        for (class_364 widget : toRemove) {
            method_37066(widget);
        }
    }

    @Unique
    private boolean dorneno$isChromePill(PillButton pill) {
        // Matching uses the resolved label text, so it depends on the strings of the current
        // language.
        String text = pill.method_25369().getString();
        return text.equals(class_2561.method_43471("dorneno.pause.switch_classic").getString())
                || text.equals(class_2561.method_43471("dorneno.pause.switch_dorneno").getString())
                || text.equals(class_2561.method_43471("dorneno.editor.mod_browser").getString());
    }

    @Unique
    private boolean dorneno$isChromeVanillaButton(class_4185 button) {
        // Buttons whose method_46427 value exceeds 10 are rejected before the label check; the
        // classic chrome button is built at CHROME_PAD, which is 8.
        if (button.method_46427() > 10) {
            return false;
        }
        String text = button.method_25369().getString();
        return text.equals(class_2561.method_43471("dorneno.pause.switch_dorneno").getString())
                || text.equals(class_2561.method_43471("dorneno.pause.enable_custom").getString());
    }

    @Unique
    private boolean dorneno$showsPauseMenu() {
        // Reads the flag from the current screen so that the replacement screen is built with the
        // same value.
        return ((class_433) (Object) this).method_53558();
    }

    @Unique
    private void dorneno$renderCompatNotice(class_332 gfx) {
        // Draws nothing when CompatStatus returns no notice; otherwise the text is right-aligned
        // in the bottom-right corner, raised by CHROME_PAD plus the font's field_2000, in a fixed
        // ARGB color.
        String notice = CompatStatus.buildNoticeText();
        if (notice == null) {
            return;
        }
        int textWidth = DorneNoText.width(this.field_22793, notice);
        int x = this.field_22789 - CHROME_PAD - textWidth;
        int y = this.field_22790 - CHROME_PAD - this.field_22793.field_2000;
        DorneNoText.drawUi(gfx, class_2561.method_43470(notice), x, y, 0xCCB89255, false);
    }
}
