// Stand-in for Minecraft's ToastManager (class_374), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the added toasts. Each frame ({@link #method_1996}) it updates every toast with the time it
 * has been shown, drops those that ask to be hidden, and has each other entry draw its toast down the
 * top right corner.
 */
public class class_374 {
    private final List<class_375> toasts = new ArrayList<>();
    private static final double DISPLAY_TIME_MULTIPLIER = 1.0;

    public class_374() {
    }

    public void method_1999(class_368 toast) {
        toasts.add(new class_375(toast));
    }

    /** The toast of {@code toastClass} with the given type that is being shown, or null. */
    public <T extends class_368> T method_1997(Class<? extends T> toastClass, Object type) {
        for (class_375 entry : toasts) {
            if (toastClass.isInstance(entry.toast) && type.equals(entry.toast.method_1987())) {
                return toastClass.cast(entry.toast);
            }
        }
        return null;
    }

    public double method_48221() {
        return DISPLAY_TIME_MULTIPLIER;
    }

    /** The toasts being shown, oldest first. */
    public List<class_368> toasts() {
        List<class_368> out = new ArrayList<>();
        for (class_375 entry : toasts) {
            out.add(entry.toast);
        }
        return out;
    }

    /** One frame: update each toast, drop the hidden ones, hand the others to their entry's draw, top down. */
    public void method_1996(class_332 context) {
        long now = System.currentTimeMillis();
        int y = 0;
        for (class_375 entry : List.copyOf(toasts)) {
            entry.visible = now - entry.startTime;
            entry.toast.method_61989(this, entry.visible);
            if (entry.toast.method_61988() == class_368.class_369.field_2209) {
                toasts.remove(entry);
                entry.toast.method_71995();
                continue;
            }
            entry.y = y;
            entry.method_2002(context, context.method_51421());
            y += entry.toast.method_45072() * 32;
        }
    }

    /** One shown toast: where it starts and, in {@link #method_2002}, its draw at the right edge. */
    public static final class class_375 {
        final class_368 toast;
        final long startTime = System.currentTimeMillis();
        long visible;
        int y;

        class_375(class_368 toast) {
            this.toast = toast;
        }

        /** Moves the pose to the toast's place at the right edge of a screen {@code width} wide and draws it there. */
        public void method_2002(class_332 context, int width) {
            class_327 font = class_310.method_1551() != null ? class_310.method_1551().field_1772 : new class_327();
            context.method_51448().pushMatrix();
            context.method_51448().translate(width - toast.method_29049(), y);
            toast.method_1986(context, font, visible);
            context.method_51448().popMatrix();
        }
    }
}
