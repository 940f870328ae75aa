package dorneno.ddrx.client.config;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Languages offered by the settings screen, each tied to a Minecraft language code. */
@Environment(EnvType.CLIENT)
public enum DorneNoLanguage {
    ENGLISH("en_us", "English"),
    GERMAN("de_de", "Deutsch");

    private final String code;
    private final String displayName;

    DorneNoLanguage(String code, String displayName) {
        this.code = code;
        this.displayName = displayName;
    }

    /** @return the language for a Minecraft language code, {@link #ENGLISH} when unknown. */
    public static DorneNoLanguage fromCode(String code) {
        if (code != null) {
            String normalized = code.trim().toLowerCase(Locale.ROOT);
            for (DorneNoLanguage language : values()) {
                if (language.code.equals(normalized)) {
                    return language;
                }
            }
        }
        return ENGLISH;
    }

    /** @return the Minecraft language code, e.g. {@code en_us}. */
    public String code() {
        return code;
    }

    /** @return the language's own name. */
    public String displayName() {
        return displayName;
    }

    public DorneNoLanguage next() {
        DorneNoLanguage[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public DorneNoLanguage previous() {
        DorneNoLanguage[] values = values();
        return values[(ordinal() + values.length - 1) % values.length];
    }
}
