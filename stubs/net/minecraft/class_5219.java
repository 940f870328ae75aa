// Stand-in for Minecraft's SaveProperties (class_5219), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A save's properties: its level name. */
public class class_5219 {
    private final String levelName;

    public class_5219(String levelName) {
        this.levelName = levelName;
    }

    public String method_150() {
        return levelName;
    }
}
