/*
 * Shows a centred popup that waits for one key press or mouse click, hands it to the callback as a
 * code plus a mouse flag, then returns to the parent screen. The popup position is computed once
 * in method_25426 and stored in popX, popY and popH, which the background, render and button code
 * all read. Escape and the cancel button close the popup without calling the callback.
 */
package dorneno.ddrx.client.gui;

import java.util.function.BiConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

/**
 * Modal that captures the next key or mouse button. ESC cancels; any other key or mouse
 * button is reported to the callback.
 */
@Environment(EnvType.CLIENT)
public final class KeyCaptureScreen extends DorneNoScreen {
    private static final int POP_W = 220;
    private static final int PAD = 14;

    private final class_437 parent;
    private final BiConsumer<Integer, Boolean> callback;
    private int popX;
    private int popY;
    private int popH;

    public KeyCaptureScreen(class_437 parent, BiConsumer<Integer, Boolean> callback) {
        super(class_2561.method_43471("dorneno.keybind.capture.title"), false);
        this.parent = parent;
        this.callback = callback;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the popup: with a width of 400, popX is 200 - 110 = 90.
        popH = 76;
        popX = field_22789 / 2 - POP_W / 2;
        popY = field_22790 / 2 - popH / 2;
        // The cancel button sits inside the bottom padding at popY + 76 - 14 - 20 = popY + 42 and
        // is 220 - 28 = 192 wide.
        method_37063(new PillButton(popX + PAD, popY + popH - PAD - 20, POP_W - PAD * 2, 20,
                class_2561.method_43471("dorneno.keybind.capture.cancel"),
                this::method_25419));
    }

    @Override
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25420(gfx, mouseX, mouseY, partialTick);
        // The frosted panel is drawn only while isMenuVisible reports true.
        if (!isMenuVisible()) return;
        GlassPanel.frostPanel(gfx, popX, popY, popX + POP_W, popY + popH, 10, 0xD0141821);
    }

    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;
        class_2561 title = DorneNoFonts.uiHeader(method_25440());
        gfx.method_27534(field_22793, title, field_22789 / 2, popY + 8, 0xFFE7EBF0);
        class_2561 hint = DorneNoFonts.ui(class_2561.method_43471("dorneno.keybind.capture.hint"));
        gfx.method_27534(field_22793, hint, field_22789 / 2, popY + 36, 0xFFE0C040);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        int key = event.comp_4795();
        // Escape closes the popup without calling the callback, so it is never reported as a
        // binding.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            method_25419();
            return true;
        }
        // Keyboard keys are reported with their key code and the mouse flag unset.
        callback.accept(key, false);
        method_25419();
        return true;
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // The superclass handles the click first, so a click on the cancel button closes the popup
        // instead of being reported.
        if (super.method_25402(event, doubleClick)) return true;
        if (event.method_74245() >= 0) {
            // Mouse buttons are encoded as -100 - button.
            callback.accept(-100 - event.method_74245(), true);
            method_25419();
            return true;
        }
        // Negative button values are not reported.
        return false;
    }

    @Override
    public void method_25419() {
        // Every close path, including cancel and a captured input, goes back to the parent screen.
        closeToRevealed(parent);
    }
}
