package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

/** Applies a language selection in-game and reloads the client resources. */
@Environment(EnvType.CLIENT)
public final class LanguageSwitcher {

    private LanguageSwitcher() {}

    /** @return the {@link DorneNoLanguage} matching Minecraft's current language. */
    public static DorneNoLanguage current(class_310 client) {
        return DorneNoLanguage.fromCode(client.method_1526().method_4669());
    }

    /**
     * Switches to {@code language}, saves the game options and the DorneNo config, then
     * reloads resources and runs {@code onComplete} on the client thread once the reload
     * has finished. If the language is already selected, {@code onComplete} runs at once.
     */
    public static void apply(class_310 client, DorneNoLanguage language, Runnable onComplete) {
        String code = language.code();
        if (code.equals(client.method_1526().method_4669())) {
            if (onComplete != null) onComplete.run();
            return;
        }

        client.method_1526().method_4667(code);
        client.field_1690.field_1883 = code;
        client.field_1690.method_1640();
        try {
            ConfigManager.save();
        } catch (Throwable ignored) {
        }

        client.method_1521().thenRun(() -> {
            if (onComplete != null) {
                client.execute(onComplete);
            }
        });
    }
}
