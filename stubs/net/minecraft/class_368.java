// Stand-in for Minecraft's Toast (class_368), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A notification in the top right corner, drawn at its own origin and updated with its visible time. */
public interface class_368 {
    /** Toasts of the same type replace each other; by default each toast is its own type. */
    default Object method_1987() {
        return this;
    }

    class_369 method_61988();

    /** Updates the toast with the milliseconds it has been visible. */
    void method_61989(class_374 manager, long visibilityTime);

    void method_1986(class_332 context, class_327 font, long visibilityTime);

    default int method_29049() {
        return 160;
    }

    default int method_29050() {
        return 32;
    }

    /** How many 32-pixel slots the toast takes. */
    default int method_45072() {
        return (method_29050() + 31) / 32;
    }

    /** Runs once the toast is gone from the screen. */
    default void method_71995() {
    }

    enum class_369 {
        field_2210,
        field_2209
    }
}
