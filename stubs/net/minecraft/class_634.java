// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The connection's tab list: one entry per player, in the order they were added. */
public class class_634 {
    private final Map<UUID, class_640> entries = new LinkedHashMap<>();

    /** Starts with an entry for every player in the client's current world, if any. */
    public class_634() {
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1687 != null) {
            for (class_742 player : client.field_1687.method_18456()) {
                addEntry(new class_640(player.method_7334(), 0, player.method_52814()));
            }
        }
    }

    public void addEntry(class_640 entry) {
        entries.put(entry.method_2966().id(), entry);
    }

    public void removeEntry(UUID id) {
        entries.remove(id);
    }

    public Collection<class_640> entries() {
        return new ArrayList<>(entries.values());
    }

    public class_640 method_2871(UUID id) {
        return entries.get(id);
    }

    /** The entry whose profile name is {@code name}, or null. */
    public class_640 method_73471(String name) {
        for (class_640 entry : entries.values()) {
            if (entry.method_2966().name().equals(name)) {
                return entry;
            }
        }
        return null;
    }
}
