// Stand-in for Minecraft's render command queue (class_11659), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Where world-render listeners submit geometry; the host decides what a submission does. */
public interface class_11659 {
    void method_73483(class_4587 matrices, class_12249 layer, class_11660 renderer);

    /** Emits vertices for one submission. */
    @FunctionalInterface
    interface class_11660 {
        void render(class_4587.class_4665 pose, class_4588 buffer);
    }
}
