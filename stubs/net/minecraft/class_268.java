// Stand-in for Minecraft's Team (class_268), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A team: name, colour (or null), and the prefix and suffix put around its members' names. */
public class class_268 {
    private final class_269 scoreboard;
    private final String name;
    public class_124 color;
    public class_2561 prefix = class_2561.method_43473();
    public class_2561 suffix = class_2561.method_43473();

    public class_268(class_269 scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public class_269 scoreboard() {
        return scoreboard;
    }

    public String name() {
        return name;
    }

    public class_124 method_1202() {
        return color;
    }

    /** The name with the team's prefix and suffix; a copy of the name without a team. */
    public static class_5250 method_1142(class_268 team, class_2561 name) {
        if (team == null) {
            return name.method_27661();
        }
        return class_2561.method_43473().method_10852(team.prefix).method_10852(name).method_10852(team.suffix);
    }
}
