/*
 * Enum of shortcut actions, each with a display label and a continuous flag. The nine continuous
 * constants override execute and release to pass true and then false to method_23481 on one field
 * of class_310.method_1551().field_1690, so a caller must pair every execute with a release or the
 * value stays true. The other constants act once in execute and keep the empty default release.
 * fromName maps a stored constant name back to an action.
 */
package dorneno.ddrx.client.module.impl.shortcuts;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_490;

import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;

@Environment(EnvType.CLIENT)
public enum ShortcutAction {
    /**
     * The continuous constants differ only in which field of field_1690 receives method_23481.
     */
    SNEAK("Sneak", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1832.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1832.method_23481(false); }
    },
    SPRINT("Sprint", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1867.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1867.method_23481(false); }
    },
    FORWARD("Move forward", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1894.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1894.method_23481(false); }
    },
    BACKWARD("Move backward", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1881.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1881.method_23481(false); }
    },
    LEFT("Move left", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1913.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1913.method_23481(false); }
    },
    RIGHT("Move right", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1849.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1849.method_23481(false); }
    },
    JUMP("Jump", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1903.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1903.method_23481(false); }
    },
    ATTACK("Attack / mine", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1886.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1886.method_23481(false); }
    },
    USE("Use item", true) {
        @Override
        public void execute() { class_310.method_1551().field_1690.field_1904.method_23481(true); }
        @Override
        public void release() { class_310.method_1551().field_1690.field_1904.method_23481(false); }
    },
    /**
     * This and every following constant are one-shot, so release stays the default no-op.
     */
    PERSPECTIVE("Change perspective", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            // Reads the current value via method_31044(), derives the next one with
            // method_31036(), and writes it back through method_31043.
            mc.field_1690.method_31043(mc.field_1690.method_31044().method_31036());
        }
    },
    INVENTORY("Open inventory", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            // Does nothing while field_1724 is null; otherwise it opens a class_490 built from it.
            if (mc.field_1724 != null) mc.method_1507(new class_490(mc.field_1724));
        }
    },
    SWAP_HANDS("Swap hands", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            // Hands the result of method_1429() on field_1831 to the static class_304.method_1420;
            // SCREENSHOT uses the same pattern with field_1835.
            class_304.method_1420(mc.field_1690.field_1831.method_1429());
        }
    },
    SCREENSHOT("Screenshot", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            class_304.method_1420(mc.field_1690.field_1835.method_1429());
        }
    },
    HIDE_HUD("Show / hide HUD", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            // Flips a boolean on each call, so two executes restore the starting value.
            mc.field_1690.field_1842 = !mc.field_1690.field_1842;
        }
    },
    OVERLAY_EDITOR("Edit overlays", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            mc.method_1507(new OverlayEditorScreen());
        }
    },
    MOD_BROWSER("Mod browser", false) {
        @Override
        public void execute() {
            class_310 mc = class_310.method_1551();
            // Passes the client's current field_1755 to the new screen, whereas
            // OverlayEditorScreen takes no argument.
            mc.method_1507(new ModBrowserScreen(mc.field_1755));
        }
    };

    private final String label;
    private final boolean continuous;

    ShortcutAction(String label, boolean continuous) {
        this.label = label;
        this.continuous = continuous;
    }

    /**
     * Builds a new class_2561 from the plain label on every call.
     */
    public class_2561 displayName() { return class_2561.method_43470(label); }
    public boolean continuous() { return continuous; }
    /**
     * Empty defaults that the constants override as needed.
     */
    public void execute() {}
    public void release() {}

    /**
     * Matches the constant name exactly and is case-sensitive, not the label: "JUMP" matches but
     * "Jump" does not. An unknown or null name falls back to SNEAK.
     */
    public static ShortcutAction fromName(String name) {
        for (ShortcutAction action : values()) {
            if (action.name().equals(name)) return action;
        }
        return SNEAK;
    }
}
