// Stand-in for Minecraft's StringVisitable (class_5348), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Optional;

public interface class_5348 {
    /** Visits each styled string part in order; stops at the first part whose visitor returns a value. */
    <T> Optional<T> method_27658(class_5246<T> visitor, class_2583 style);

    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((style, part) -> {
            out.append(part);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    @FunctionalInterface
    interface class_5246<T> {
        Optional<T> accept(class_2583 style, String asString);
    }
}
