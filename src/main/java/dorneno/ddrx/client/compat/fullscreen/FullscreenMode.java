/*
 * Three fullscreen modes, each carrying a numeric id and a translation key, with lookups by id or
 * by name.
 */
package dorneno.ddrx.client.compat.fullscreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum FullscreenMode {
    OFF(0, "options.off"),
    /**
     * Exclusive fullscreen mode.
     */
    EXCLUSIVE(1, "dorneno.fullscreen.exclusive"),
    /**
     * Undecorated window sized to the monitor.
     */
    BORDERLESS(2, "dorneno.fullscreen.borderless");

    private final int id;
    private final String translationKey;

    FullscreenMode(int id, String translationKey) {
        this.id = id;
        this.translationKey = translationKey;
    }

    public int id() {
        return this.id;
    }

    public String translationKey() {
        return this.translationKey;
    }

    public static FullscreenMode fromId(int id) {
        // Java's % keeps the sign of its operand, so adding 3 and taking % again maps any int into
        // 0..2. For example, 4 maps to 1 (EXCLUSIVE) and -1 becomes (-1+3)%3 = 2 (BORDERLESS).
        return switch (((id % 3) + 3) % 3) {
            case 1 -> EXCLUSIVE;
            case 2 -> BORDERLESS;
            default -> OFF;
        };
    }

    public static FullscreenMode fromName(String name, FullscreenMode fallback) {
        // A null or blank name returns the fallback. Otherwise the name is trimmed and
        // upper-cased, so " borderless " gives BORDERLESS, and an unknown name also returns the
        // fallback.
        if (name == null || name.isBlank()) {
            return fallback;
        }
        try {
            return FullscreenMode.valueOf(name.trim().toUpperCase());
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }
}
