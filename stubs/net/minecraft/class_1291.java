// Stand-in for Minecraft's StatusEffect (class_1291), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A kind of status effect, named by its translation key. */
public class class_1291 {
    private final String translationKey;

    public class_1291(String translationKey) {
        this.translationKey = translationKey;
    }

    public class_2561 method_5560() {
        return class_2561.method_43471(translationKey);
    }

    public String translationKey() {
        return translationKey;
    }
}
