package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Visual fidelity selector; every style is always available. */
@Environment(EnvType.CLIENT)
public enum RenderStyle {

    /** No motion effects. */
    PERFORMANCE("dorneno.style.performance"),
    NORMAL("dorneno.style.normal"),
    EPIC("dorneno.style.epic");

    private final String translationKey;

    RenderStyle(String translationKey) {
        this.translationKey = translationKey;
    }

    /** @return the translation key for this style's display name. */
    public String translationKey() {
        return translationKey;
    }

    public boolean isAvailable() {
        return true;
    }

    /** @return {@code true} when this style uses motion effects. */
    public boolean hasMotion() {
        return this != PERFORMANCE;
    }

    /** Null-safe static motion check. */
    public static boolean hasMotion(RenderStyle style) {
        return style != null && style.hasMotion();
    }

    public RenderStyle next() {
        RenderStyle[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public RenderStyle previous() {
        RenderStyle[] values = values();
        return values[(ordinal() + values.length - 1) % values.length];
    }
}
