// Stand-in for Minecraft's Resource (class_3298), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** A file found on the classpath. */
public class class_3298 {
    private final URL url;

    public class_3298(URL url) {
        this.url = url;
    }

    public InputStream method_14482() throws IOException {
        return url.openStream();
    }
}
