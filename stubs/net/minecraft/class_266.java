// Stand-in for Minecraft's ScoreboardObjective (class_266), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** An objective: its scoreboard, name, display name and optional number format. */
public class class_266 {
    private final class_269 scoreboard;
    private final String name;
    public class_2561 displayName;
    public class_9022 numberFormat;

    public class_266(class_269 scoreboard, String name, class_2561 displayName) {
        this.scoreboard = scoreboard;
        this.name = name;
        this.displayName = displayName;
    }

    public class_269 method_1117() {
        return scoreboard;
    }

    public String name() {
        return name;
    }

    public class_2561 method_1114() {
        return displayName;
    }

    public class_9022 method_55380(class_9022 fallback) {
        return numberFormat != null ? numberFormat : fallback;
    }
}
