// Stand-in for Minecraft's SystemToast (class_370), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A plain toast with a title and a description; it hides after its type's display time. */
public class class_370 implements class_368 {
    private static final int WIDTH = 160;
    private static final int HEIGHT = 32;

    private final class_9037 type;
    private class_2561 title;
    private class_2561 description;
    private boolean restart;
    private long startTime;
    private class_368.class_369 visibility = class_368.class_369.field_2210;

    public class_370(class_9037 type, class_2561 title, class_2561 description) {
        this.type = type;
        this.title = title;
        this.description = description;
    }

    /** Shows a toast of {@code type}, or updates the one of that type already shown. */
    public static void method_1990(class_374 manager, class_9037 type, class_2561 title, class_2561 description) {
        class_370 shown = manager.method_1997(class_370.class, type);
        if (shown == null) {
            manager.method_1999(new class_370(type, title, description));
        } else {
            shown.title = title;
            shown.description = description;
            shown.restart = true;
        }
    }

    @Override
    public Object method_1987() {
        return type;
    }

    @Override
    public class_368.class_369 method_61988() {
        return visibility;
    }

    @Override
    public void method_61989(class_374 manager, long visibilityTime) {
        if (restart) {
            startTime = visibilityTime;
            restart = false;
        }
        visibility = visibilityTime - startTime < type.displayDuration * manager.method_48221()
                ? class_368.class_369.field_2210
                : class_368.class_369.field_2209;
    }

    @Override
    public void method_1986(class_332 context, class_327 font, long visibilityTime) {
        if (description == null) {
            context.method_51439(font, title, 18, 12, 0xFFFFFF00, false);
        } else {
            context.method_51439(font, title, 18, 7, 0xFFFFFF00, false);
            context.method_51439(font, description, 18, 18, 0xFFFFFFFF, false);
        }
    }

    @Override
    public int method_29049() {
        return WIDTH;
    }

    @Override
    public int method_29050() {
        return HEIGHT;
    }

    /** A kind of system toast and how long it stays, in milliseconds. */
    public static class class_9037 {
        final long displayDuration;

        public class_9037(long displayDuration) {
            this.displayDuration = displayDuration;
        }
    }
}
