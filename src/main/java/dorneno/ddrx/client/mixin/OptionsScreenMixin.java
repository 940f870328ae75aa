/*
 * Restyles the class_429 screen each time its method_25426 init returns. It registers the screen
 * with VanillaMenuTransition and strips chrome widgets left from an earlier init. When
 * VanillaMenuStyle is enabled, it re-lays out the hub and adds a top row of three buttons placed
 * right to left. Background and main render calls go to VanillaMenuRenderer, which cancels the
 * originals whenever it reports that it drew. Every chrome button runs its action through the same
 * VanillaMenuTransition state's closeWithAnimation, so the screen changes only after that call.
 */
package dorneno.ddrx.client.mixin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.VanillaMenuRenderer;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.VanillaMenuTransition;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.PillButton;

@Environment(EnvType.CLIENT)
@Mixin(value = class_429.class, priority = 2000)
public abstract class OptionsScreenMixin extends class_437 {

    /**
     * Chrome row metrics in pixels: CHROME_PAD is both the top offset and the right margin, and
     * CHROME_GAP separates neighbouring buttons.
     */
    private static final int CHROME_PAD = 8;
    private static final int CHROME_GAP = 6;
    private static final int CHROME_BTN_H = 18;
    private static final int CHROME_ICON = 18;

    /**
     * Exists so the class compiles as a class_437 subclass; Mixin does not copy this constructor
     * into the target.
     */
    protected OptionsScreenMixin() {
        super(class_2561.method_43473());
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void dorneno$styleOptionsMenu(CallbackInfo ci) {
        VanillaMenuTransition state = VanillaMenuTransition.of(this);
        state.onInit();
        // Removal runs before the enabled check, so chrome from an earlier init is cleared even
        // when styling is now off.
        this.dorneno$removeChromeWidgets();
        if (!VanillaMenuStyle.enabled()) {
            return;
        }
        VanillaMenuLayout.restyleHub(this, action -> action);
        this.dorneno$addTopChrome(state);
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledBackground(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (VanillaMenuRenderer.drawStyledBackground(this, gfx)) ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyled(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The lambda hands the renderer class_437's own method_25394; when renderStyled returns
        // true, the class_429 render body is skipped.
        if (VanillaMenuRenderer.renderStyled(this, gfx, mouseX, mouseY, delta, () -> super.method_25394(gfx, mouseX, mouseY, delta))) ci.cancel();
    }

    @Unique
    private void dorneno$addTopChrome(VanillaMenuTransition state) {
        int y = CHROME_PAD;
        class_2561 switchLabel = DorneNoFonts.ui(class_2561.method_43471("dorneno.pause.switch_classic"));
        // The label width gets 20 pixels of padding and is capped at 140, so a long translation
        // cannot push the whole row further left.
        int switchW = Math.min(this.field_22793.method_27525(switchLabel) + 20, 140);
        // For example, with field_22789 at 400 and a label 90 wide, switchW = min(110, 140) = 110
        // and switchX = 400 - 8 - 110 = 282.
        int switchX = this.field_22789 - CHROME_PAD - switchW;
        this.method_37063(new PillButton(switchX, y, switchW, CHROME_BTN_H, switchLabel,
                () -> state.closeWithAnimation(() -> {
                    ConfigManager.get().useClassicPauseScreen = true;
                    // The flag is saved before method_41843 runs, so the change is persisted
                    // whatever that call then does.
                    ConfigManager.save();
                    this.method_41843();
                })));

        class_2561 modLabel = DorneNoFonts.ui(class_2561.method_43471("dorneno.editor.mod_browser"));
        int modW = Math.min(this.field_22793.method_27525(modLabel) + 28, 120);
        // Continuing the example, a label 70 wide gives modW = min(98, 120) = 98 and modX = 282 -
        // 6 - 98 = 178.
        int modX = switchX - CHROME_GAP - modW;
        this.method_37063(new PillButton(modX, y, modW, CHROME_BTN_H, modLabel,
            () -> state.closeWithAnimation(() -> this.field_22787.method_1507(new ModBrowserScreen(this))))
            .icon(DorneNoIcons::grid));

        // In the same example, settingsX = 178 - 6 - 18 = 154.
        int settingsX = modX - CHROME_GAP - CHROME_ICON;
        this.method_37063(new IconButton(settingsX, y, CHROME_ICON,
            class_2561.method_43471("dorneno.editor.settings"), DorneNoIcons::sliders,
            () -> state.closeWithAnimation(() -> this.field_22787.method_1507(new DorneNoSettingsScreen(this)))));
    }

    @Unique
    private void dorneno$removeChromeWidgets() {
        List<class_364> toRemove = new ArrayList<>();
        // Matches are collected first and removed after the loop, so the child list is not changed
        // while it is being iterated.
        for (class_364 child : this.method_25396()) {
            // Every IconButton is treated as chrome, whoever added it.
            if (child instanceof IconButton) {
                toRemove.add(child);
            } else if (child instanceof PillButton pill) {
                // A PillButton counts as chrome only when its message text equals the translated
                // switch or mod-browser label; pills with other labels stay.
                String text = pill.method_25369().getString();
                if (text.equals(class_2561.method_43471("dorneno.pause.switch_classic").getString())
                    || text.equals(class_2561.method_43471("dorneno.editor.mod_browser").getString())) {
                    toRemove.add(child);
                }
            } else if (child instanceof class_4185 button && !(child instanceof PillButton)) {
                // Plain buttons placed along the top edge belong to the chrome row
                if (button.method_46427() <= 10) {
                    toRemove.add(child);
                }
            }
        }
        for (class_364 widget : toRemove) {
            this.method_37066(widget);
        }
    }
}
