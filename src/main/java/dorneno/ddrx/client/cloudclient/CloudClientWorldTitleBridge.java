/*
 * Publishes the title of the world the client is in to a small JSON file in the CloudClient
 * transfer directory, along with a flag set when the title comes from the server branches. tick
 * runs sync on every 20th call; sync picks the title source, and write replaces the file through a
 * temporary file and a move. A write is skipped when the title and flag match the last successful
 * write. bootstrap and clear write an empty title with the flag false.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.cloudclient.CloudClientTransfer;

/**
 * Writes the current world title to {@code world-title.json} in the CloudClient transfer directory.
 */
@Environment(EnvType.CLIENT)
public final class CloudClientWorldTitleBridge {

    public static final String FILE_NAME = "world-title.json";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final int TICK_INTERVAL = 20;

    /**
     * Updated only after a successful move, so a failed write is tried again on the next sync.
     */
    private static String lastTitle;
    private static Boolean lastServer;
    private static int tickCounter;

    private CloudClientWorldTitleBridge() {
    }

    public static Path path() {
        return CloudClientTransfer.directory().resolve(FILE_NAME);
    }

    public static void bootstrap() {
        write("", false);
    }

    public static void clear() {
        write("", false);
    }

    public static void sync(class_310 client) {
        if (client == null) {
            clear();
            return;
        }

        if (client.field_1687 != null && client.method_1562() != null) {
            class_642 serverData = client.method_1558();
            // When method_1542 is true, the level name from method_1576 is used even if server
            // data is present.
            if (serverData != null && !client.method_1542()) {
                write(resolveServerTitle(serverData), true);
            } else if (client.method_1542()) {
                write(resolveSingleplayerTitle(client), false);
            } else if (serverData != null) {
                write(resolveServerTitle(serverData), true);
            } else {
                // An empty title with the flag true, unlike clear's empty title with false, so the
                // two states produce different files.
                write("", true);
            }
            return;
        }

        clear();
    }

    public static void tick(class_310 client) {
        if (++tickCounter < TICK_INTERVAL) {
            return;
        }
        tickCounter = 0;
        sync(client);
    }

    private static String resolveServerTitle(class_642 data) {
        if (data.field_3752 != null && !data.field_3752.isBlank()) {
            return data.field_3752.trim();
        }
        if (data.field_3761 != null && !data.field_3761.isBlank()) {
            return data.field_3761.trim();
        }
        // Unlike the presence bridge, there is no brand fallback: server data with neither field
        // set gives an empty title.
        return "";
    }

    private static String resolveSingleplayerTitle(class_310 client) {
        MinecraftServer server = client.method_1576();
        if (server == null) {
            return "";
        }
        // Any Throwable while reading the level name degrades to an empty title instead of
        // reaching the tick caller.
        try {
            String levelName = server.method_27728().method_150();
            return levelName != null ? levelName.trim() : "";
        } catch (Throwable t) {
            DorneNo.LOGGER.debug("[DorneNo] Could not read singleplayer level name for world-title", t);
            return "";
        }
    }

    private static void write(String worldTitle, boolean server) {
        String title = worldTitle != null ? worldTitle : "";
        // Both caches start null, so the first write always reaches the disk.
        if (lastTitle != null && lastTitle.equals(title) && lastServer != null && lastServer == server) {
            return;
        }

        Path target = path();
        Path dir = target.getParent();
        // The temporary file sits beside the target so the move stays within one directory and can
        // be atomic.
        Path tmp = dir.resolve(FILE_NAME + ".tmp");

        WorldTitlePayload payload = new WorldTitlePayload(title, server);
        String json = GSON.toJson(payload);

        try {
            Files.createDirectories(dir);
            Files.writeString(tmp, json, StandardCharsets.UTF_8);
            try {
                // Readers see either the old file or the new one; where an atomic move is
                // unsupported, a plain replacing move is used instead.
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException ignored) {
                Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
            }
            lastTitle = title;
            lastServer = server;
        } catch (IOException e) {
            // The leftover temporary file is removed; a failed delete is ignored so the original
            // error is still logged.
            try {
                Files.deleteIfExists(tmp);
            } catch (IOException ignored) {
                // ignore
            }
            DorneNo.LOGGER.error("[DorneNo] Failed to write CloudClient world-title file {}", target, e);
        }
    }
}
