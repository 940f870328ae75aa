// Stand-in for Minecraft's EntityType (class_1299), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A kind of entity, by id. */
public final class class_1299 {
    private final class_2960 id;

    public class_1299(class_2960 id) {
        this.id = id;
    }

    public class_1299(String path) {
        this(class_2960.method_60655("minecraft", path));
    }

    public String method_5882() {
        return "entity." + id.toString().replace(':', '.');
    }

    public class_2960 id() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1299 t && t.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
