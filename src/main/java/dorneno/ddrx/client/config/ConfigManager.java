/*
 * Keeps a single lazily loaded config instance, read from dorneno/dorneno.json under the Fabric
 * config directory. get loads the file on first access. save serializes that same instance, so
 * edits made to the object get returns are persisted, and save does nothing if get was never
 * called. Writing the file and syncing the CloudClient bridge are guarded separately, so a failure
 * in one is logged and the other still runs.
 */
package dorneno.ddrx.client.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;

/** Loads and stores the shared configuration file. */
@Environment(EnvType.CLIENT)
public final class ConfigManager {

    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * The field is volatile so the double-checked locking in get publishes a fully assigned
     * reference to other threads.
     */
    private static volatile DorneNoConfig config;

    private ConfigManager() {}

    /** @return the loaded config, reading it from disk on first access. */
    public static DorneNoConfig get() {
        // Reading into a local once keeps the fast path to a single volatile read.
        DorneNoConfig result = config;
        if (result == null) {
            synchronized (ConfigManager.class) {
                // The check is repeated under the lock so two threads racing on first access load
                // the file only once.
                result = config;
                if (result == null) {
                    result = load();
                    config = result;
                }
            }
        }
        return result;
    }

    /** Persists the current config to disk and syncs the CloudClient transfer settings. */
    public static void save() {
        DorneNoConfig current = config;
        if (current == null) return;
        try {
            Path path = configPath();
            // The dorneno folder is created on first save; writeString then replaces any existing
            // file.
            Files.createDirectories(path.getParent());
            Files.writeString(path, GSON.toJson(current), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.error("[DorneNo] Failed to save config", e);
        }
        try {
            CloudClientBridge.writeFromConfig();
        } catch (Throwable t) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to sync CloudClient transfer settings", t);
        }
    }

    private static DorneNoConfig load() {
        Path path = configPath();
        if (Files.exists(path)) {
            try {
                String json = Files.readString(path, StandardCharsets.UTF_8);
                DorneNoConfig loaded = GSON.fromJson(json, DorneNoConfig.class);
                // Gson returns null for an empty file, which falls through to fresh defaults.
                if (loaded != null) {
                    // One-time migration: a loaded config whose flag is false gets the waypoints
                    // module enabled, and the flag reaches disk on the next save.
                    if (!loaded.waypointDefaultsApplied) {
                        loaded.moduleConfig("waypoints").enabled = true;
                        loaded.waypointDefaultsApplied = true;
                    }
                    return loaded;
                }
            } catch (Exception e) {
                // On a read or parse error the broken file is left in place until the next save
                // overwrites it.
                DorneNo.LOGGER.error("[DorneNo] Failed to read config, resetting to defaults", e);
            }
        }
        DorneNoConfig fresh = new DorneNoConfig();
        // Fresh configs are marked as migrated, so the waypoint step never runs on them later.
        fresh.waypointDefaultsApplied = true;
        return fresh;
    }

    private static Path configPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("dorneno").resolve("dorneno.json");
    }
}
