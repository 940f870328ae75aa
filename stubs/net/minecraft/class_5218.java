// Stand-in for Minecraft's WorldSavePath (class_5218), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A path inside a world's save directory. */
public final class class_5218 {
    public static final class_5218 field_24188 = new class_5218(".");

    private final String relativePath;

    public class_5218(String relativePath) {
        this.relativePath = relativePath;
    }

    public String relativePath() {
        return relativePath;
    }
}
