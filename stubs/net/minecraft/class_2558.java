// Stand-in for Minecraft's ClickEvent (class_2558), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    /** Opens a URL. */
    public record class_10608(URI uri) implements class_2558 {
    }

    /** Runs a command. */
    public record class_10609(String command) implements class_2558 {
    }
}
