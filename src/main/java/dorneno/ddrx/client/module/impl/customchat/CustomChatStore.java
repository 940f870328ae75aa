/*
 * Maps the current connection to a history key and reads and writes that history as one JSON file
 * per key under the config directory's dorneno/chat folder. Keys come from method_1558's
 * field_3761 when present, then from the level id of method_1576's server, then a generic remote
 * key, and finally "offline", which is never saved. Only plain text, sender, flags and send time
 * are stored. Loaded entries get new text components and timestamps that mark them as old.
 */
package dorneno.ddrx.client.module.impl.customchat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_642;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class CustomChatStore {
    /**
     * HTML escaping is off, so characters such as < and > in chat lines are written as-is; e.g.
     * "<Steve>" stays readable in the file.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private CustomChatStore() {
    }

    public static Path chatDir() {
        return FabricLoader.getInstance().getConfigDir().resolve("dorneno").resolve("chat");
    }

    /**
     * The first matching case wins; e.g. a field_3761 of " Host:25565 " becomes
     * "server_host_25565".
     */
    public static String resolveContextKey() {
        net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
        if (mc.method_1558() != null) {
            class_642 data = mc.method_1558();
            String ip = data.field_3761 == null ? "unknown" : data.field_3761.trim().toLowerCase(Locale.ROOT);
            return "server_" + sanitize(ip);
        }
        if (mc.method_1542()) {
            MinecraftServer server = mc.method_1576();
            if (server != null) {
                try {
                    // A blank level id or any failure while reading it falls back to world_local.
                    String levelId = server.method_27728().method_150();
                    if (levelId == null || levelId.isBlank()) {
                        return "world_local";
                    }
                    return "world_" + sanitize(levelId);
                } catch (Throwable ignored) {
                    return "world_local";
                }
            }
            return "world_local";
        }
        if (mc.method_1562() != null) {
            return "server_remote";
        }
        return "offline";
    }

    /**
     * Returns an empty list for a missing file, empty or null content, or a read or parse error,
     * which is logged. Entries without text are skipped, and a non-positive sentAt becomes the
     * current time. Every entry gets the current tick minus 10000 and a creation time one second
     * in the past.
     */
    public static List<CustomChatEntry> load(String contextKey) {
        Path path = fileFor(contextKey);
        if (!Files.isRegularFile(path)) {
            return List.of();
        }
        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            ChatFile file = GSON.fromJson(json, ChatFile.class);
            if (file == null || file.messages == null || file.messages.isEmpty()) {
                return List.of();
            }
            net.minecraft.class_310 mc = net.minecraft.class_310.method_1551();
            int tick = mc.field_1705 != null ? mc.field_1705.method_1738() : 0;
            int historyTick = tick - 10_000;
            long animDone = System.nanoTime() - 1_000_000_000L;
            List<CustomChatEntry> out = new ArrayList<>(file.messages.size());
            for (StoredMessage msg : file.messages) {
                if (msg == null || msg.text == null || msg.text.isEmpty()) {
                    continue;
                }
                long sentAt = msg.sentAt > 0 ? msg.sentAt : System.currentTimeMillis();
                net.minecraft.class_2561 content = net.minecraft.class_2561.method_43470(msg.text);
                out.add(new CustomChatEntry(content, msg.text, msg.sender, msg.own, msg.mentions, sentAt, animDone, historyTick));
            }
            return out;
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to load chat history {}", contextKey, e);
            return List.of();
        }
    }

    /**
     * Replaces the file with the whole list; null, blank and "offline" keys are skipped, and only
     * IOException is caught and logged.
     */
    public static void save(String contextKey, List<CustomChatEntry> messages) {
        if (contextKey == null || contextKey.isBlank() || "offline".equals(contextKey)) {
            return;
        }
        Path path = fileFor(contextKey);
        try {
            Files.createDirectories(path.getParent());
            ChatFile file = new ChatFile();
            file.messages = new ArrayList<>(messages.size());
            for (CustomChatEntry entry : messages) {
                StoredMessage msg = new StoredMessage();
                msg.text = entry.plainText();
                msg.sender = entry.senderName();
                msg.own = entry.ownMessage();
                msg.mentions = entry.mentionsLocalPlayer();
                msg.sentAt = entry.sentAtMillis();
                file.messages.add(msg);
            }
            Files.writeString(path, GSON.toJson(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to save chat history {}", contextKey, e);
        }
    }

    private static Path fileFor(String contextKey) {
        return chatDir().resolve(sanitize(contextKey) + ".json");
    }

    /**
     * Lower-cases the text and turns each run of other characters into one underscore. The result
     * is cut to 80 characters, and "unknown" is used if nothing is left; e.g. "My World!" gives
     * "my_world_".
     */
    private static String sanitize(String raw) {
        String s = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]+", "_");
        if (s.length() > 80) {
            s = s.substring(0, 80);
        }
        return s.isEmpty() ? "unknown" : s;
    }

    /**
     * On-disk shape is an object with a "messages" array.
     */
    @Environment(EnvType.CLIENT)
    private static final class ChatFile {
        @SerializedName("messages")
        List<StoredMessage> messages;
    }

    /**
     * Field names double as the JSON keys.
     */
    @Environment(EnvType.CLIENT)
    private static final class StoredMessage {
        String text;
        @Nullable
        String sender;
        boolean own;
        boolean mentions;
        long sentAt;
    }
}
