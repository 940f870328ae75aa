/*
 * Shows a centered popup for creating or editing one shortcut. It has a bind button that arms
 * capture of the next key or mouse button, a stepper over every ShortcutAction value, a
 * hold/toggle mode button and a confirm button. Choices live in the screen's fields, and after
 * each capture the widgets are rebuilt so the bind button shows the new label. Confirm builds a
 * ShortcutEntry, hands it to the callback and returns to the parent screen.
 */
package dorneno.ddrx.client.gui;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.module.impl.shortcuts.ShortcutAction;
import dorneno.ddrx.client.module.impl.shortcuts.ShortcutEntry;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ValueStepper;

@Environment(EnvType.CLIENT)
public final class ShortcutEditorScreen extends DorneNoScreen {
    /**
     * POP_W is the popup width, PAD its inner margin, and ROW_H - 4 gives each control's 20 px
     * height.
     */
    private static final int POP_W = 220, PAD = 14, ROW_H = 24;

    private final class_437 parent;
    private final ShortcutEntry existing;
    private final Consumer<ShortcutEntry> callback;
    /**
     * -1 with capturedMouse false means nothing is bound; a mouse button is stored as -100 minus
     * its button number.
     */
    private int capturedKey = -1;
    private boolean capturedMouse = false;
    private String mode = "TOGGLE";
    private int actionIndex = 0;
    private boolean waitingForKey = false;
    private int popX, popY, popH;

    /**
     * A null existing starts a new shortcut with TOGGLE mode and the first action; otherwise its
     * key, mouse flag, mode and action index are copied in.
     */
    public ShortcutEditorScreen(class_437 parent, ShortcutEntry existing, Consumer<ShortcutEntry> callback) {
        super(class_2561.method_43471("dorneno.shortcuts.editor.title"), false);
        this.parent = parent;
        this.existing = existing;
        this.callback = callback;
        if (existing != null) {
            capturedKey = existing.keyCode;
            capturedMouse = existing.isMouse;
            mode = existing.mode;
            actionIndex = ShortcutAction.fromName(existing.action).ordinal();
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        ShortcutAction[] actions = ShortcutAction.values();

        // The popup is 170 px tall and centered; controls start at popY + 42 and step 30 px, so
        // the last one ends at popY + 152.
        popH = 170;
        popX = this.field_22789 / 2 - POP_W / 2;
        popY = this.field_22790 / 2 - popH / 2;
        int cx = popX + PAD, cw = POP_W - PAD * 2;
        int fy = popY + PAD * 2 + 14;

        method_37063(new PillButton(cx, fy, cw, ROW_H - 4, class_2561.method_43470(keyLabel()), this::startCapture));
        fy += 30;

        // The one-element array gives the stepper lambdas a mutable index, and each step also
        // writes actionIndex so rebuilds and confirm see the choice; stepping back from 0 wraps to
        // the last action because actions.length is added before the modulo.
        int[] ai = {actionIndex};
        method_37063(new ValueStepper(cx, fy, cw, ROW_H - 4, () -> actions[ai[0]].displayName(),
                () -> { ai[0] = (ai[0]+1)%actions.length; actionIndex=ai[0]; },
                () -> { ai[0] = (ai[0]-1+actions.length)%actions.length; actionIndex=ai[0]; }));
        fy += 30;

        method_37063(new PillButton(cx, fy, cw, ROW_H - 4,
            () -> "HOLD".equals(mode) ? "Mode: Hold" : "Mode: Toggle",
            () -> mode = "HOLD".equals(mode) ? "TOGGLE" : "HOLD"));
        fy += 30;

        method_37063(new PillButton(cx, fy, cw, ROW_H - 4, class_2561.method_43471("dorneno.shortcuts.editor.confirm"), this::confirm).accent(true));
    }

    /**
     * The frosted popup is drawn after the base background so it sits on top.
     */
    @Override
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25420(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;

        GlassPanel.frostPanel(gfx, popX, popY, popX + POP_W, popY + popH, 10, 0xD0141821);
    }

    /**
     * The title sits at popY + 8, and while capture is armed a prompt is drawn at popY + 20.
     */
    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;
        class_2561 title = DorneNoFonts.uiHeader(method_25440());
        gfx.method_27534(this.field_22793, title, this.field_22789 / 2, popY + PAD - 6, 0xFFE7EBF0);
        if (waitingForKey) {
            class_2561 label = DorneNoFonts.ui(class_2561.method_43471("dorneno.shortcuts.editor.press_key"));
            gfx.method_27534(this.field_22793, label, this.field_22789 / 2, popY + PAD + 6, 0xFFE0C040);
        }
    }

    private void startCapture() { waitingForKey = true; }

    @Override
    public boolean method_25404(class_11908 event) {
        if (waitingForKey) {
            int key = event.comp_4795();
            // Escape cancels capture and leaves the binding unchanged; any other key replaces an
            // earlier mouse binding.
            if (key == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) { waitingForKey = false; return true; }
            capturedKey = key; capturedMouse = false; waitingForKey = false;
            rebuildButtons();
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        if (waitingForKey && event.method_74245() >= 0) {
            // Example: button 0 is stored as -100 and button 1 as -101, keeping mouse codes apart
            // from the unbound -1; the click that armed capture is not captured, only the next
            // press.
            capturedKey = -100 - event.method_74245();
            capturedMouse = true; waitingForKey = false;
            rebuildButtons();
            return true;
        }
        return super.method_25402(event, doubleClick);
    }

    /**
     * Formats through a temporary ShortcutEntry, so the label uses the same keyName formatting as
     * saved entries.
     */
    private String keyLabel() {
        if (capturedKey == -1 && !capturedMouse) return "[ Press to bind ]";
        ShortcutEntry tmp = new ShortcutEntry("", "", capturedKey, capturedMouse, mode, "");
        return "[ " + tmp.keyName() + " ]";
    }

    /**
     * Clears every widget and reruns method_25426, so the bind button is recreated with the new
     * label and the stepper restarts from actionIndex.
     */
    private void rebuildButtons() { this.method_37067(); this.method_25426(); }

    private void confirm() {
        // With nothing bound, confirm does nothing and the popup stays open.
        if (capturedKey == -1 && !capturedMouse) return;
        ShortcutAction action = ShortcutAction.values()[actionIndex];
        // A new shortcut gets the current time in milliseconds as its id; an edited one keeps its
        // existing id.
        String id = existing != null ? existing.id : String.valueOf(System.currentTimeMillis());
        ShortcutEntry entry = new ShortcutEntry(id, action.displayName().getString(),
            capturedKey, capturedMouse, mode, action.name());
        callback.accept(entry);
        method_25419();
    }

    /**
     * Every close, including the one after confirm, returns to the parent screen.
     */
    @Override public void method_25419() { closeToRevealed(parent); }
}
