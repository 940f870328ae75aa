// Stand-in for Minecraft's ResourceManager (class_3300), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.net.URL;
import java.util.Optional;

/** Reads {@code assets/<namespace>/<path>} from the classpath. */
public class class_3300 {
    public class_3300() {
    }

    public Optional<class_3298> method_14486(class_2960 id) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = class_3300.class.getClassLoader();
        }
        URL url = loader.getResource("assets/" + id.method_12836() + "/" + id.method_12832());
        return url == null ? Optional.empty() : Optional.of(new class_3298(url));
    }
}
