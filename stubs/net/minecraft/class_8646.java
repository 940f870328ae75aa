// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Where an objective is shown: the sidebar, or the sidebar seen by one team colour. */
public final class class_8646 {
    private static final Map<class_124, class_8646> TEAM_SIDEBARS = new ConcurrentHashMap<>();

    public static final class_8646 field_45157 = new class_8646("sidebar");

    private final String name;

    private class_8646(String name) {
        this.name = name;
    }

    /** The sidebar slot for a team colour; null without a colour. */
    public static class_8646 method_52622(class_124 color) {
        if (color == null) {
            return null;
        }
        return TEAM_SIDEBARS.computeIfAbsent(color, c -> new class_8646("sidebar.team." + c.name().toLowerCase(java.util.Locale.ROOT)));
    }

    public String name() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
