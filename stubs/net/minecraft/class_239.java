// Stand-in for Minecraft's HitResult (class_239), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public abstract class class_239 {
    protected final class_243 pos;

    protected class_239(class_243 pos) {
        this.pos = pos;
    }

    public abstract class_240 method_17783();

    public class_243 method_17784() {
        return pos;
    }

    /** What was hit. */
    public enum class_240 {
        /**
         * No miss value here, unlike the game's hit type.
         */
        field_1332,
        field_1331
    }
}
