/*
 * Polls the launcher's notification endpoint from the client tick roughly once a second, turns
 * each JSON batch into LauncherNotification records and hands them to the toast overlay. tick
 * counts down a shared cooldown and then calls pollAsync, which uses the FETCHING flag so that
 * only one request is in flight at a time. The completion callback parses the body, moves the
 * toast calls onto the client via execute, and always clears the flag. parse and fromJson drop
 * entries they cannot use and fill the remaining fields with defaults, so a record is never left
 * with a missing string field.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.toast.LauncherNotificationToasts;

/**
 * Polls the launcher's notification queue over the IPC bridge and
 * replays the events as Minecraft toasts.
 *
 * Contract:
 *   GET {ipc}/notifications → 200 JSON
 *   {
 *     "notifications": [
 *       {
 *         "id": string,
 *         "type": string,
 *         "username" | "from" | "payload": string,
 *         "message": string,
 *         "created_at": number,
 *         "invite_id": string,
 *         "world_name": string,
 *         "join_host" | "host": string,
 *         "join_port": number,
 *         "ready": bool
 *       }
 *     ]
 *   }
 */
@Environment(EnvType.CLIENT)
public final class LauncherNotificationsIPC {

    /** Polling endpoint on the launcher IPC server. */
    public static final String NOTIFICATIONS_URL =
            System.getProperty("cloudClient.notificationsIpcUrl",
                    FriendsLauncherIPC.IPC_BASE + "/notifications");

    /** Poll cadence in client ticks (≈1s at 20 TPS). */
    private static final int POLL_INTERVAL_TICKS = 20;

    /**
     * One HttpClient is shared by every poll; each request also sets its own 2-second overall
     * timeout in pollAsync.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    /**
     * True while a request is outstanding; compareAndSet in pollAsync claims it, and every exit
     * path after that claim releases it.
     */
    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);

    /**
     * Ticks left before the next poll, read and written only by tick. It starts at 0, so the first
     * eligible tick polls. After that, 20 ticks go to counting 20 down to 0 and the 21st polls
     * again, a period of 21 ticks.
     */
    private static int cooldown;

    private LauncherNotificationsIPC() {}

    /**
     * Called once per client tick. Cheap when gated off (not the cloud
     * client and no bridge active) so no HTTP requests are made then.
     */
    public static void tick(class_310 client) {
        if (client == null) return;
        // While polling is gated off, cooldown is left untouched, so counting resumes from where
        // it stopped.
        if (!shouldPoll()) return;

        if (cooldown > 0) {
            cooldown--;
            return;
        }
        // The cooldown resets even if pollAsync then skips because a fetch is still running, so a
        // slow request never causes back-to-back attempts.
        cooldown = POLL_INTERVAL_TICKS;

        pollAsync();
    }

    private static boolean shouldPoll() {
        // Only poll inside the cloud-client shell or while its bridge is active.
        return Branding.isCloudClient() || CloudClientBridge.isActive();
    }

    private static void pollAsync() {
        // An overlapping poll is dropped rather than queued.
        if (!FETCHING.compareAndSet(false, true)) return;

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(NOTIFICATIONS_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            // URI.create rejects a malformed URL, for example one set through the system property.
            // Without this reset the flag would stay set and polling would stop for good.
            FETCHING.set(false);
            return;
        }

        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> {
                    try {
                        // Transport errors and non-2xx statuses are ignored; the next poll after
                        // the cooldown is the only retry.
                        if (error != null || response == null) return;
                        if (response.statusCode() < 200 || response.statusCode() >= 300) return;

                        List<LauncherNotification> notifications = parse(response.body());
                        if (notifications.isEmpty()) return;

                        // The toast calls go through client.execute instead of running on the HTTP
                        // completion thread.
                        class_310 client = class_310.method_1551();
                        if (client == null) return;
                        client.execute(() -> {
                            for (LauncherNotification n : notifications) {
                                LauncherNotificationToasts.show(n);
                            }
                        });
                    } finally {
                        // Runs on early returns and on exceptions alike, so the next tick can poll
                        // again.
                        FETCHING.set(false);
                    }
                });
    }

    /**
     * Minimal parser for the launcher notification payload. Malformed
     * entries are skipped silently so a single bad entry can't poison
     * the batch.
     */
    static List<LauncherNotification> parse(String body) {
        List<LauncherNotification> out = new ArrayList<>();
        // An empty list means nothing to show, which pollAsync checks before touching the client.
        if (body == null || body.isBlank()) return out;

        try {
            JsonElement root = JsonParser.parseString(body);
            if (!root.isJsonObject()) return out;
            JsonObject obj = root.getAsJsonObject();
            // Gson returns null when the key is absent but throws when the value is not an array;
            // the catch below handles that case.
            JsonArray arr = obj.getAsJsonArray("notifications");
            if (arr == null) return out;

            for (JsonElement el : arr) {
                if (el == null || !el.isJsonObject()) continue;
                LauncherNotification n = LauncherNotification.fromJson(el.getAsJsonObject());
                if (n != null) out.add(n);
            }
        } catch (Exception e) {
            // Entries added before a failure stay in out and are still returned.
            DorneNo.LOGGER.warn("[DorneNo] Failed to parse /notifications: {}", e.toString());
        }
        return out;
    }

    /**
     * Typed shape of a single notification. Missing optional fields are
     * filled with defaults so the overlay doesn't need to branch on
     * "missing or empty".
     */
    @Environment(EnvType.CLIENT)
    public record LauncherNotification(
            String id,
            String type,
            String message,
            String username,
            long createdAt,
            // World-invite extras; defaulted when the payload omits them.
            String worldName,
            String joinHost,
            int joinPort,
            boolean ready,
            String inviteId) {

        /**
         * A missing or blank type yields null, which parse skips.
         */
        static LauncherNotification fromJson(JsonObject obj) {
            String type = string(obj, "type");
            if (type == null || type.isBlank()) return null;

            // Takes the first non-blank value in order. For example, username "  " with from
            // "Alex" gives "Alex"; if all three are blank, the result stays null and becomes "" at
            // construction.
            String username = firstNonBlank(
                    string(obj, "username"),
                    string(obj, "from"),
                    string(obj, "payload"));
            String message = string(obj, "message");
            if (message == null) message = "";
            String inviteId = string(obj, "invite_id");
            String id = string(obj, "id");
            // Falls back to invite_id, then to a synthesized id such as "ping-null-<millis>".
            // Because it includes the current time, the same entry seen on two polls gets two
            // different ids.
            if (id == null) {
                id = inviteId != null
                        ? inviteId
                        : type + "-" + username + "-" + System.currentTimeMillis();
            }

            long created = 0L;
            // A string such as "abc" makes getAsLong throw, and the timestamp becomes 0.
            if (obj.has("created_at") && obj.get("created_at").isJsonPrimitive()) {
                try {
                    created = obj.get("created_at").getAsLong();
                } catch (Exception ignored) {
                    created = 0L;
                }
            }

            String worldName = string(obj, "world_name");
            if (worldName == null) worldName = "";
            String joinHost = firstNonBlank(
                    string(obj, "join_host"),
                    string(obj, "host"));
            // A host missing from both keys uses the guest proxy host.
            if (joinHost == null || joinHost.isBlank()) joinHost = FriendsLauncherIPC.GUEST_PROXY_HOST;
            int joinPort = intOr(obj, "join_port", FriendsLauncherIPC.GUEST_PROXY_PORT);
            boolean ready = booleanOr(obj, "ready", false);

            // message, username, worldName and inviteId are never null here, since each defaults
            // to "".
            return new LauncherNotification(
                    id,
                    type,
                    message,
                    username == null ? "" : username,
                    created,
                    worldName,
                    joinHost,
                    joinPort,
                    ready,
                    inviteId == null ? "" : inviteId);
        }

        /**
         * The comparison is exact and case-sensitive against the trimmed type.
         */
        public boolean isFriendRequest() {
            return "friend-request-received".equals(type);
        }

        public boolean isWorldInvite() {
            return "world-invite".equals(type);
        }

        private static String string(JsonObject obj, String key) {
            // A missing key, JSON null, an array and an object all give null; primitives are
            // returned trimmed.
            if (!obj.has(key) || obj.get(key).isJsonNull()) return null;
            JsonElement el = obj.get(key);
            if (!el.isJsonPrimitive()) return null;
            String value = el.getAsString();
            return value == null ? null : value.trim();
        }

        private static int intOr(JsonObject obj, String key, int fallback) {
            if (!obj.has(key) || obj.get(key).isJsonNull()
                    || !obj.get(key).isJsonPrimitive()) {
                return fallback;
            }
            try {
                int value = obj.get(key).getAsInt();
                // Only 1 through 65535 is accepted. For example, 0 or 70000 falls back to the
                // default, and a string "25565" parses to 25565.
                return value > 0 && value <= 65535 ? value : fallback;
            } catch (Exception ignored) {
                return fallback;
            }
        }

        private static boolean booleanOr(JsonObject obj, String key, boolean fallback) {
            if (!obj.has(key) || obj.get(key).isJsonNull()
                    || !obj.get(key).isJsonPrimitive()) {
                return fallback;
            }
            try {
                // Gson parses string primitives with Boolean.parseBoolean, so "TRUE" gives true
                // while "yes" or the number 1 give false rather than the fallback.
                return obj.get(key).getAsBoolean();
            } catch (Exception ignored) {
                return fallback;
            }
        }

        private static String firstNonBlank(String... values) {
            for (String v : values) {
                // string() already trims, so the trim here matters only for callers that pass raw
                // values.
                if (v != null && !v.isBlank()) return v.trim();
            }
            return null;
        }
    }
}
