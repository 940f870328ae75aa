// Stand-in for Minecraft's SpawnEggItem (class_1826), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** A spawn egg for one entity type; every egg made is found again by its type. */
public class class_1826 extends class_1792 {
    private static final Map<class_1299, class_1826> BY_TYPE = new ConcurrentHashMap<>();

    private final class_1299 type;

    public class_1826(String path, class_1299 type) {
        super(path, 0, null, Set.of());
        this.type = type;
        BY_TYPE.put(type, this);
    }

    public class_1299 entityType() {
        return type;
    }

    /** The spawn egg of {@code type}, or null when there is none. */
    public static class_1826 method_8019(class_1299 type) {
        return type == null ? null : BY_TYPE.get(type);
    }
}
