// Stand-in for Minecraft's ComponentType (class_9331), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The type of a data component an item stack can hold. */
public final class class_9331<T> {
    private final class_2960 id;

    public class_9331(class_2960 id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
