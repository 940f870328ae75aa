// Stand-in for Minecraft's InGameHud (class_329), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The in-game HUD: its chat and the ticks it has run. */
public class class_329 {
    private final class_338 chatHud = new class_338();
    private int ticks;

    public class_329() {
    }

    public class_338 method_1743() {
        return chatHud;
    }

    public int method_1738() {
        return ticks;
    }

    /** One game tick of the HUD (the host calls it each tick). */
    public void tick() {
        ticks++;
    }

    /** The HUD sprite of a status effect: {@code <namespace>:mob_effect/<path>}. */
    public static class_2960 method_71644(class_6880<class_1291> effect) {
        class_2960 id = effect.method_40230()
                .map(class_5321::method_29177)
                .orElseThrow(() -> new IllegalArgumentException("Status effect without an id: " + effect));
        return class_2960.method_60655(id.method_12836(), "mob_effect/" + id.method_12832());
    }
}
