/*
 * Checks that ConfigManager falls back to defaults on a truncated dorneno/dorneno.json, keeps the
 * loaded object instead of rereading the file, and overwrites the broken file on the next save.
 * ConfigManager.get reads the file only on first use, so this must run before anything else in the
 * JVM loads the config.
 */
package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;

/** Runs without the client: the config is read on first use in this JVM. */
class ConfigManagerTest {
    @Test
    void aBrokenFileGivesTheDefaultsOnceAndTheNextSaveReplacesIt() throws Exception {
        Path file = FabricLoader.getInstance().getConfigDir().resolve("dorneno").resolve("dorneno.json");
        Files.createDirectories(file.getParent());
        // Truncated JSON: its blurEnabled true is not honoured, so the whole file is discarded
        // rather than partly read.
        Files.writeString(file, "{\"blurEnabled\": true, \"modules\": {");

        DorneNoConfig config = ConfigManager.get();
        assertFalse(config.blurEnabled);
        assertEquals(0x6087ACCB, config.uiHighlightColor);
        assertTrue(config.moduleConfig("waypoints").enabled);

        // A valid file written now has no effect: get returns the same cached object.
        Files.writeString(file, "{\"blurEnabled\": true}");
        assertSame(config, ConfigManager.get());

        config.uiHighlightColor = 0x11223344;
        ConfigManager.save();
        String saved = Files.readString(file);
        // The save is pretty-printed with a two-space indent and carries blurEnabled false from
        // the defaults, not true from either file.
        assertTrue(saved.startsWith("{\n  \"blurEnabled\": false,\n"), saved);
        assertEquals(0x11223344, JsonParser.parseString(saved).getAsJsonObject().get("uiHighlightColor").getAsInt());
    }
}
