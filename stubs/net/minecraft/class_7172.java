// Stand-in for Minecraft's SimpleOption (class_7172), not the game: one option value.
package net.minecraft;

public class class_7172<T> {
    private T value;

    public class_7172(T initial) {
        this.value = initial;
    }

    public T method_41753() {
        return value;
    }

    /**
     * Stored unchecked; Minecraft validates it and runs change callbacks.
     */
    public void method_41748(T value) {
        this.value = value;
    }
}
