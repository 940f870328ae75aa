/*
 * GUI color choices, each with a translation key for its label, plus wraparound cycling and
 * lenient parsing of a stored name.
 */
package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public enum GuiColorMode {
    CLASSIC("dorneno.custom_gui.color.classic"),
    DARK("dorneno.custom_gui.color.dark"),
    CUSTOM("dorneno.custom_gui.color.custom");

    private final String translationKey;

    GuiColorMode(String translationKey) {
        this.translationKey = translationKey;
    }

    public String translationKey() {
        return translationKey;
    }

    public class_2561 label() {
        return class_2561.method_43471(translationKey);
    }

    public GuiColorMode next() {
        GuiColorMode[] values = values();
        // Example: from CUSTOM (ordinal 2) of 3 values, (2+1)%3 = 0 gives CLASSIC.
        return values[(ordinal() + 1) % values.length];
    }

    public GuiColorMode previous() {
        GuiColorMode[] values = values();
        // Adding values.length keeps the operand non-negative: from CLASSIC, (0+3-1)%3 = 2 gives
        // CUSTOM.
        return values[(ordinal() + values.length - 1) % values.length];
    }

    public static GuiColorMode fromName(String name, GuiColorMode fallback) {
        if (name == null || name.isEmpty()) return fallback;
        try {
            // valueOf needs the exact, case-sensitive constant name; any other name falls back.
            return GuiColorMode.valueOf(name);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
