// Stand-in for Minecraft's StatusEffectInstance (class_1293), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** An effect on an entity: which effect, ticks left and amplifier (0 = level I). */
public class class_1293 {
    private final class_6880<class_1291> effect;
    private int duration;
    private final int amplifier;

    public class_1293(class_6880<class_1291> effect, int duration, int amplifier) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
    }

    public class_1293(class_6880<class_1291> effect, int duration) {
        this(effect, duration, 0);
    }

    public class_6880<class_1291> method_5579() {
        return effect;
    }

    public int method_5578() {
        return amplifier;
    }

    public int method_5584() {
        return duration;
    }

    /** One tick passes; false once the effect has run out. An infinite effect (-1) never does. */
    public boolean tick() {
        if (duration > 0) {
            duration--;
        }
        return duration != 0;
    }
}
