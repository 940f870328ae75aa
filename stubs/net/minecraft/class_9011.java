// Stand-in for Minecraft's ScoreboardEntry (class_9011), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** One score: holder name, value, optional display name and optional number format. */
public record class_9011(String comp_2127, int comp_2128, class_2561 display, class_9022 numberFormat) {
    /** Holders whose name starts with '#' are not shown. */
    public boolean method_55385() {
        return comp_2127.startsWith("#");
    }

    public class_2561 method_55387() {
        return display != null ? display : class_2561.method_43470(comp_2127);
    }

    public class_5250 method_55386(class_9022 fallback) {
        return (numberFormat != null ? numberFormat : fallback).format(comp_2128);
    }
}
