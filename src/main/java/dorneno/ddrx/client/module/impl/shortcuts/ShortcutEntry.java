/*
 * Holds one shortcut binding, with Gson field names for its JSON form, and reads its live state
 * through GLFW. Mouse buttons are stored as negative codes, button n as -100 - n, and both keyName
 * and isKeyDown decode them that way. isPressedThisTick needs the caller to keep the previous
 * tick's down state and pass it in.
 */
package dorneno.ddrx.client.module.impl.shortcuts;

import com.google.gson.annotations.SerializedName;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class ShortcutEntry {
    @SerializedName("id") public String id;
    @SerializedName("label") public String label;
    @SerializedName("key") public int keyCode;
    @SerializedName("mouse") public boolean isMouse;
    /**
     * With the no-arg constructor these defaults stay when JSON lacks "mode" or "action".
     */
    @SerializedName("mode") public String mode = "TOGGLE";
    @SerializedName("action") public String action = ShortcutAction.SNEAK.name();

    public ShortcutEntry() {}

    public ShortcutEntry(String id, String label, int keyCode, boolean isMouse, String mode, String action) {
        this.id = id;
        this.label = label;
        this.keyCode = keyCode;
        this.isMouse = isMouse;
        this.mode = mode;
        this.action = action;
    }

    public String keyName() {
        if (isMouse) {
            return switch (keyCode) {
                case -100 -> "LMB";
                case -101 -> "RMB";
                case -102 -> "MMB";
                // Other mouse codes map back to their button number, e.g. -103 becomes M3.
                default -> "M" + (-100 - keyCode);
            };
        }
        // A null or empty name, as for function and modifier keys, falls back to the table below.
        String name = GLFW.glfwGetKeyName(keyCode, 0);
        if (name == null || name.isEmpty()) {
            return switch (keyCode) {
                case 290 -> "F1";
                case 291 -> "F2";
                case 292 -> "F3";
                case 293 -> "F4";
                case 294 -> "F5";
                case 295 -> "F6";
                case 296 -> "F7";
                case 297 -> "F8";
                case 298 -> "F9";
                case 299 -> "F10";
                case 300 -> "F11";
                case 301 -> "F12";
                case 340, 344 -> "Shift";
                case 341, 345 -> "Ctrl";
                case 342, 346 -> "Alt";
                case 32 -> "Space";
                default -> "Key " + keyCode;
            };
        }
        return name.toUpperCase();
    }

    public boolean isKeyDown() {
        class_310 mc = class_310.method_1551();
        long win = mc.method_22683().method_4490();
        if (isMouse) {
            int btn = -100 - keyCode;
            // Codes above -100 decode to a negative button and read as not down, e.g. -99 gives
            // -1.
            return btn >= 0 && btn <= GLFW.GLFW_MOUSE_BUTTON_LAST && GLFW.glfwGetMouseButton(win, btn) == GLFW.GLFW_PRESS;
        } else {
            // Codes outside the space to GLFW_KEY_LAST range read as not down without asking GLFW.
            return keyCode >= GLFW.GLFW_KEY_SPACE && keyCode <= GLFW.GLFW_KEY_LAST && GLFW.glfwGetKey(win, keyCode) == GLFW.GLFW_PRESS;
        }
    }

    public boolean isPressedThisTick(boolean wasDown) {
        // True only on an up-to-down change; the caller must store this tick's isKeyDown for the
        // next call.
        return isKeyDown() && !wasDown;
    }
}
