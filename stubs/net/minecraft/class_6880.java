// Stand-in for Minecraft's RegistryEntry (class_6880), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Optional;

/** A registered value together with its key. */
public interface class_6880<T> {
    T comp_349();

    Optional<class_5321<T>> method_40230();

    static <T> class_6880<T> of(class_5321<T> key, T value) {
        return new Entry<>(key, value);
    }

    record Entry<T>(class_5321<T> key, T comp_349) implements class_6880<T> {
        @Override
        public Optional<class_5321<T>> method_40230() {
            return Optional.ofNullable(key);
        }
    }
}
