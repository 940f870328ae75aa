/*
 * Keeps the list of clickable toasts that are currently shown and passes each left mouse press to
 * them. Toasts add and remove themselves. The first toast whose handler returns true consumes the
 * click.
 */
package dorneno.ddrx.client.toast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11910;
import net.minecraft.class_310;
import net.minecraft.class_312;

import org.lwjgl.glfw.GLFW;

/** Routes left-clicks to active DorneNo vanilla toasts. */
@Environment(EnvType.CLIENT)
public final class ToastClickDispatcher {
    /**
     * A copy-on-write list lets a toast unregister itself from inside dorneno$handleClick while
     * onMouseButton is walking the list.
     */
    private static final List<ClickableToast> ACTIVE = new CopyOnWriteArrayList<>();

    private ToastClickDispatcher() {
    }

    public static void register(ClickableToast toast) {
        // Null and duplicate registrations are ignored, so repeated register calls leave one
        // entry.
        if (toast != null && !ACTIVE.contains(toast)) {
            ACTIVE.add(toast);
        }
    }

    public static void unregister(ClickableToast toast) {
        ACTIVE.remove(toast);
    }

    public static boolean onMouseButton(class_312 mouse, class_11910 button, int action) {
        // Only a left-button press is handled; releases, other buttons and a null button return
        // false so normal handling goes on.
        if (action != GLFW.GLFW_PRESS || button == null || button.comp_4801() != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        // Clicks are not routed when method_1613 reports true or no window is available.
        if (mc == null || mc.method_22683() == null || mouse.method_1613()) {
            return false;
        }
        if (ACTIVE.isEmpty()) {
            return false;
        }
        double mx = mouse.method_68879(mc.method_22683());
        double my = mouse.method_68883(mc.method_22683());
        // The walk runs from the most recently registered toast to the oldest, so newer toasts get
        // the click first.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            if (ACTIVE.get(i).dorneno$handleClick(mx, my)) {
                return true;
            }
        }
        return false;
    }
}
