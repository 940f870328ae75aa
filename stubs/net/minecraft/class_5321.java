// Stand-in for Minecraft's RegistryKey (class_5321), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The id of a value in a registry. */
public final class class_5321<T> {
    private final class_2960 registry;
    private final class_2960 value;

    public class_5321(class_2960 registry, class_2960 value) {
        this.registry = registry;
        this.value = value;
    }

    public class_2960 registry() {
        return registry;
    }

    public class_2960 method_29177() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.value.equals(value);
    }

    @Override
    public int hashCode() {
        return registry.hashCode() * 31 + value.hashCode();
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registry + " / " + value + "]";
    }
}
