/*
 * Stores a module's key or mouse-button binding in a ModuleConfig's extra values, asks GLFW
 * whether that binding is held, and builds its display label. save writes the binding, and keyCode
 * and isMouse read it back, with -1 as the code for no binding. isDown and label both check
 * isBound first, then decode the stored code the same way keyName does.
 */
package dorneno.ddrx.client.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ModuleConfig;

@Environment(EnvType.CLIENT)
public final class ModuleKeyBind {
    public static final String KEY_CODE = "bindKey";
    public static final String IS_MOUSE = "bindMouse";

    private ModuleKeyBind() {}

    public static int keyCode(ModuleConfig cfg) {
        // A missing entry yields -1, which isBound treats as no key.
        return cfg.extraInt(KEY_CODE, -1);
    }

    public static boolean isMouse(ModuleConfig cfg) {
        return cfg.extraBoolean(IS_MOUSE, false);
    }

    public static boolean isBound(ModuleConfig cfg) {
        // A stored mouse flag on its own makes the binding count as bound, whatever the stored
        // code is.
        return keyCode(cfg) != -1 || isMouse(cfg);
    }

    public static void save(ModuleConfig cfg, int keyCode, boolean mouse) {
        cfg.setExtra(KEY_CODE, keyCode);
        cfg.setExtra(IS_MOUSE, mouse);
    }

    public static boolean isDown(ModuleConfig cfg) {
        if (!isBound(cfg)) return false;
        class_310 mc = class_310.method_1551();
        // The window handle is fetched on every call and passed to the GLFW polling below.
        long window = mc.method_22683().method_4490();
        if (isMouse(cfg)) {
            // mouse buttons are stored as -100 - button index
            int button = -100 - keyCode(cfg);
            // For example, a stored -101 decodes to button 1.
            return GLFW.glfwGetMouseButton(window, button) == GLFW.GLFW_PRESS;
        }
        return GLFW.glfwGetKey(window, keyCode(cfg)) == GLFW.GLFW_PRESS;
    }

    public static class_2561 label(ModuleConfig cfg) {
        // An unbound module gets the text for the dorneno.keybind.unbound key, and a bound one
        // gets its key name in brackets, such as [LMB].
        if (!isBound(cfg)) return class_2561.method_43471("dorneno.keybind.unbound");
        return class_2561.method_43470("[" + keyName(keyCode(cfg), isMouse(cfg)) + "]");
    }

    public static String keyName(int keyCode, boolean mouse) {
        if (mouse) {
            return switch (keyCode) {
                case -100 -> "LMB";
                case -101 -> "RMB";
                case -102 -> "MMB";
                // Other buttons fall back to M plus the button index, so -103 becomes M3.
                default -> "M" + (-100 - keyCode);
            };
        }
        String glfw = GLFW.glfwGetKeyName(keyCode, 0);
        // GLFW gives names only for printable keys and returns null otherwise, so those keys fall
        // through to the table below.
        if (glfw != null && !glfw.isEmpty()) return glfw.toUpperCase();
        return switch (keyCode) {
            case 340, 344 -> "Shift";
            case 341, 345 -> "Ctrl";
            case 342, 346 -> "Alt";
            case 32 -> "Space";
            case 290 -> "F1";  case 291 -> "F2";  case 292 -> "F3";
            case 293 -> "F4";  case 294 -> "F5";  case 295 -> "F6";
            case 296 -> "F7";  case 297 -> "F8";  case 298 -> "F9";
            case 299 -> "F10"; case 300 -> "F11"; case 301 -> "F12";
            // Unlisted codes show their raw number, so 256 becomes Key 256.
            default -> "Key " + keyCode;
        };
    }
}
