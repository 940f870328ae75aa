// Stand-in for Minecraft's TextureManager (class_1060), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Keeps registered textures by id; destroying one closes it. */
public class class_1060 {
    private final Map<class_2960, class_1044> textures = new HashMap<>();

    public void method_4616(class_2960 id, class_1044 texture) {
        class_1044 previous = textures.put(id, texture);
        if (previous != null && previous != texture) {
            previous.close();
        }
    }

    public void method_4615(class_2960 id) {
        class_1044 removed = textures.remove(id);
        if (removed != null) {
            removed.close();
        }
    }

    /** The texture registered under {@code id}, or null. */
    public class_1044 get(class_2960 id) {
        return textures.get(id);
    }
}
