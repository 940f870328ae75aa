// Stand-in for Minecraft's cursor type (class_11876), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A mouse cursor shape a frame can ask for. */
public final class class_11876 {
    /** The pointing hand, shown over something clickable. */
    public static final class_11876 field_62455 = new class_11876("pointing_hand");

    private final String name;

    private class_11876(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
