/*
 * Keeps DorneNo's visual settings in step with a JSON transfer file in the CloudClient transfer
 * directory. bootstrap reads the file, stores it in the shared static settings, maps its quality
 * strings onto the config and marks the bridge active. After that, tickLanguage applies the
 * transferred language once, and writeFromConfig writes config choices back while keeping any
 * fields on disk it does not set. The suppressWrite flag is raised around every change the bridge
 * makes itself, so a writeFromConfig call during those changes returns without writing. The video
 * path and notification flags are re-read from disk on each write-back and on each
 * backgroundVideoPath call.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.OverlayPresets;
import dorneno.ddrx.client.config.OverlayStylePreset;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.cloudclient.CloudClientTransfer;

/**
 * Reads CloudClient's transfer file and applies settings to DorneNo.
 */
@Environment(EnvType.CLIENT)
public final class CloudClientBridge {

    public static final String TRANSFER_FILE_NAME = "dorneno-transpher.json";

    /**
     * Pretty printing and disabled HTML escaping only shape what writeFromConfig produces; reading
     * goes through the same instance.
     */
    private static final Gson GSON = new GsonBuilder()
            .setPrettyPrinting()
            .disableHtmlEscaping()
            .create();

    /**
     * True only after bootstrap parsed a non-null settings object; writeFromConfig, tickLanguage
     * and the transfer-file branch of backgroundVideoPath all require it.
     */
    private static volatile boolean active;
    /**
     * Shared parsed file contents; volatile so other threads see the reference bootstrap sets,
     * while its fields are updated in place by writeFromConfig and the disk refresh.
     */
    private static volatile CloudClientTransferSettings settings;
    /**
     * Cleared by each successful bootstrap so tickLanguage applies the language once per load.
     */
    private static volatile boolean languageApplied;
    /**
     * Raised while the bridge itself changes config or language, so writeFromConfig returns early
     * instead of writing partly applied values.
     */
    private static volatile boolean suppressWrite;

    private CloudClientBridge() {
    }

    public static Path transferPath() {
        return CloudClientTransfer.directory().resolve(TRANSFER_FILE_NAME);
    }

    public static boolean isActive() {
        return active;
    }

    public static CloudClientTransferSettings settings() {
        return settings;
    }

    public static boolean notifyFriendOnlineEnabled() {
        CloudClientTransferSettings s = settings;
        // A null settings object or a missing flag counts as enabled; only an explicit false in
        // the file disables the notification.
        return s == null || s.notify_friend_online == null || Boolean.TRUE.equals(s.notify_friend_online);
    }

    public static boolean notifyFriendActivityEnabled() {
        CloudClientTransferSettings s = settings;
        // Same default as the online flag: enabled unless the file holds an explicit false.
        return s == null || s.notify_friend_activity == null || Boolean.TRUE.equals(s.notify_friend_activity);
    }

    /**
     * Loads the transfer file, applies its qualities to the config and activates the bridge.
     */
    public static void bootstrap() {
        Path path = transferPath();
        // A missing file leaves the bridge inactive, and since writeFromConfig needs an active
        // bridge, the file is never created from nothing.
        if (!Files.isRegularFile(path)) {
            active = false;
            settings = null;
            DorneNo.LOGGER.info("[DorneNo] CloudClient transfer file not found ({}), bridge inactive.", path);
            return;
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            CloudClientTransferSettings loaded = GSON.fromJson(json, CloudClientTransferSettings.class);
            // Gson yields null for an empty or whitespace-only file, which is then treated like a
            // missing one.
            if (loaded == null) {
                active = false;
                settings = null;
                DorneNo.LOGGER.warn("[DorneNo] CloudClient transfer file was empty/invalid: {}", path);
                return;
            }

            // Settings and active are set before applyToConfig runs, and languageApplied is
            // cleared so the next tickLanguage applies the freshly loaded language.
            settings = loaded;
            active = true;
            languageApplied = false;
            applyToConfig(loaded);
            DorneNo.LOGGER.info(
                    "[DorneNo] CloudClient bridge active (ui={}, overlay={}, lang={}, video={})",
                    loaded.ui_quality, loaded.overlay_quality, loaded.language, loaded.background_video_path);
            TitleVideoBackground.warmup();
        } catch (Exception e) {
            active = false;
            settings = null;
            DorneNo.LOGGER.error("[DorneNo] Failed to read CloudClient transfer file {}", path, e);
        }
    }

    /**
     * Applies the transferred language once, without writing it back.
     */
    public static void tickLanguage(class_310 client) {
        // Called repeatedly, but does work only the first time after an active load, and only once
        // a client exists.
        if (!active || languageApplied || client == null || settings == null) {
            return;
        }
        // Marked before applying, so a failure inside LanguageSwitcher.apply is not retried on
        // later calls.
        languageApplied = true;

        DorneNoLanguage language = languageFromTransfer(settings.language);
        // Any writeFromConfig call made while the language is applied returns early; finally
        // lowers the flag even if apply throws.
        suppressWrite = true;
        try {
            LanguageSwitcher.apply(client, language, null);
        } finally {
            suppressWrite = false;
        }
    }

    /**
     * Persist DorneNo's current visual choices back into the transfer file.
     */
    public static void writeFromConfig() {
        if (!active || suppressWrite || settings == null) {
            return;
        }

        DorneNoConfig config = ConfigManager.get();
        // Enum names are lowercased, e.g. RenderStyle.EPIC is stored as "epic", which
        // renderStyleFrom maps back to EPIC on the next load.
        settings.ui_quality = qualityName(config.uiRenderStyle);
        settings.overlay_quality = overlayQualityName(config.overlayStylePreset);

        class_310 client = class_310.method_1551();
        // The language is refreshed only when method_1526 returns non-null; otherwise the value
        // already in settings is written back unchanged.
        if (client != null && client.method_1526() != null) {
            settings.language = languageToTransfer(LanguageSwitcher.current(client));
        }
        // Pulls the latest video path and notification flags from disk first, so this write does
        // not overwrite values changed there since bootstrap.
        refreshBackgroundVideoPathFromDisk();

        Path path = transferPath();
        try {
            Files.createDirectories(path.getParent());
            // The fields on disk are the base and each serialized settings field replaces its
            // match, so keys unknown to CloudClientTransferSettings survive the rewrite; Gson
            // leaves null fields out by default, so those keep their on-disk values too.
            JsonObject merged = fieldsOnDisk(path);
            GSON.toJsonTree(settings).getAsJsonObject().asMap().forEach(merged::add);
            Files.writeString(path, GSON.toJson(merged), StandardCharsets.UTF_8);
        } catch (IOException e) {
            DorneNo.LOGGER.error("[DorneNo] Failed to write CloudClient transfer file {}", path, e);
        }
    }

    /** The transfer file's fields as on disk, so a write-back keeps those DorneNo does not own. */
    private static JsonObject fieldsOnDisk(Path path) {
        try {
            // Any read or parse failure, or a top-level value that is not an object, yields an
            // empty object, so the write goes ahead with only the settings fields.
            return JsonParser.parseString(Files.readString(path, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            return new JsonObject();
        }
    }

    /**
     * Full path to {@code background_video_path} from the transfer file (or the saved config path
     * when the bridge is inactive), if it exists on disk.
     */
    public static Path backgroundVideoPath() {
        // The transfer file is used only while the bridge is active and the file still exists;
        // otherwise the path saved in the config is used.
        if (active && Files.isRegularFile(transferPath())) {
            // Re-read the transfer file before using the path.
            refreshBackgroundVideoPathFromDisk();

            CloudClientTransferSettings s = settings;
            if (s == null || s.background_video_path == null || s.background_video_path.isBlank()) {
                return null;
            }
            try {
                // Trimmed before parsing; a malformed path string gives null rather than an
                // exception, as does a path that is not a regular file.
                Path path = Path.of(s.background_video_path.trim());
                return Files.isRegularFile(path) ? path.toAbsolutePath().normalize() : null;
            } catch (InvalidPathException ignored) {
                return null;
            }
        }

        // The fallback string is used as stored, without trimming.
        String fallback = ConfigManager.get().cloudClientReadyVideoPath;
        if (fallback == null || fallback.isBlank()) {
            return null;
        }
        try {
            Path path = Path.of(fallback);
            return Files.isRegularFile(path) ? path.toAbsolutePath().normalize() : null;
        } catch (InvalidPathException ignored) {
            return null;
        }
    }

    public static boolean hasBackgroundVideo() {
        return backgroundVideoPath() != null;
    }

    /**
     * Re-reads {@code background_video_path} and the notification flags from disk into the in-memory
     * transfer settings. Does not write back, so DorneNo's loaded UI/overlay choices stay intact.
     */
    private static void refreshBackgroundVideoPathFromDisk() {
        Path path = transferPath();
        // If the file has gone, only the in-memory video path is cleared to an empty string; the
        // loaded qualities and flags stay as they were.
        if (!Files.isRegularFile(path)) {
            if (settings != null) {
                settings.background_video_path = "";
            }
            return;
        }

        try {
            String json = Files.readString(path, StandardCharsets.UTF_8);
            CloudClientTransferSettings fromDisk = GSON.fromJson(json, CloudClientTransferSettings.class);
            // With no settings in memory, the whole file, or an empty settings object if it parsed
            // to null, becomes the settings, without changing active.
            if (settings == null) {
                settings = fromDisk != null ? fromDisk : new CloudClientTransferSettings();
            } else if (fromDisk != null) {
                // The video path is always overwritten, with a missing value becoming empty, while
                // a missing notification flag keeps its current value.
                settings.background_video_path =
                        fromDisk.background_video_path != null ? fromDisk.background_video_path : "";
                if (fromDisk.notify_friend_online != null) {
                    settings.notify_friend_online = fromDisk.notify_friend_online;
                }
                if (fromDisk.notify_friend_activity != null) {
                    settings.notify_friend_activity = fromDisk.notify_friend_activity;
                }
            }
        } catch (Exception e) {
            DorneNo.LOGGER.debug("[DorneNo] Could not refresh CloudClient video path from {}", path, e);
        }
    }

    private static void applyToConfig(CloudClientTransferSettings transfer) {
        // Any writeFromConfig call made during these config changes and OverlayPresets.apply
        // returns early.
        suppressWrite = true;
        try {
            DorneNoConfig config = ConfigManager.get();

            // A blank or unrecognised value yields null and leaves the current style in place.
            RenderStyle ui = renderStyleFrom(transfer.ui_quality);
            if (ui != null) {
                config.uiRenderStyle = ui;
            }

            OverlayStylePreset overlay = overlayPresetFrom(transfer.overlay_quality);
            if (overlay != null) {
                // The preset is recorded in the config before OverlayPresets.apply runs.
                config.overlayStylePreset = overlay;
                OverlayPresets.apply(overlay);
            }
        } finally {
            suppressWrite = false;
        }
    }

    private static RenderStyle renderStyleFrom(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Matching trims and lowercases first, e.g. " High " becomes "high" and maps to EPIC.
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "normal", "medium", "default" -> RenderStyle.NORMAL;
            case "performance", "perf", "low" -> RenderStyle.PERFORMANCE;
            case "epic", "high", "ultra" -> RenderStyle.EPIC;
            default -> {
                DorneNo.LOGGER.warn("[DorneNo] Unknown CloudClient ui_quality '{}', keeping current.", raw);
                yield null;
            }
        };
    }

    private static OverlayStylePreset overlayPresetFrom(String raw) {
        if (raw == null || raw.isBlank()) {
            return null;
        }
        return switch (raw.trim().toLowerCase(Locale.ROOT)) {
            case "normal", "medium", "default" -> OverlayStylePreset.NORMAL;
            case "performance", "perf", "low" -> OverlayStylePreset.PERFORMANCE;
            case "epic", "high", "ultra" -> OverlayStylePreset.EPIC;
            // The overlay accepts "custom", which renderStyleFrom does not.
            case "custom" -> OverlayStylePreset.CUSTOM;
            default -> {
                DorneNo.LOGGER.warn("[DorneNo] Unknown CloudClient overlay_quality '{}', keeping current.", raw);
                yield null;
            }
        };
    }

    private static String qualityName(RenderStyle style) {
        // A null style is written as "normal", which maps back to NORMAL on load.
        return style == null ? "normal" : style.name().toLowerCase(Locale.ROOT);
    }

    private static String overlayQualityName(OverlayStylePreset preset) {
        if (preset == null) {
            return "normal";
        }
        return preset.name().toLowerCase(Locale.ROOT);
    }

    private static DorneNoLanguage languageFromTransfer(String raw) {
        if (raw == null || raw.isBlank()) {
            return DorneNoLanguage.ENGLISH;
        }
        // After normalizing, anything starting with "de", e.g. "de-AT" becoming "de_at", selects
        // German; every other value falls back to English.
        String normalized = raw.trim().toLowerCase(Locale.ROOT).replace('-', '_');
        if (normalized.startsWith("de")) {
            return DorneNoLanguage.GERMAN;
        }
        return DorneNoLanguage.ENGLISH;
    }

    private static String languageToTransfer(DorneNoLanguage language) {
        // Only two codes are written, so any language other than German is stored as "en".
        return language == DorneNoLanguage.GERMAN ? "de" : "en";
    }
}
