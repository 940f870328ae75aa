/*
 * Keeps a client-side set of online player UUIDs by polling a local HTTP endpoint and exposing the
 * latest snapshot through onlineIds and isOnline. tick paces the polls, and pollAsync sends at
 * most one request at a time. The response callback either counts a failure or passes the body to
 * applyBody. applyBody checks the launcher session and generation numbers before replacing the
 * whole set.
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
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.render.PlayerHeads;

/**
 * Fetches roster presence from the launcher over the same IPC bridge used
 * for friends and notifications.
 *
 * Contract:
 *   GET {ipc}/presence-online → 200 JSON
 *   { "synced": bool, "session": number, "generation": number, "uuids": string[] }
 *
 * Failed reads only clear presence after several consecutive misses so a
 * transient error does not instantly blank everyone rendered as online.
 */
@Environment(EnvType.CLIENT)
public final class PresenceRosterIPC {

    /**
     * The system property cloudClient.presenceOnlineIpcUrl can override this URL, and it is read
     * once when the class initialises.
     */
    public static final String PRESENCE_ONLINE_URL =
            System.getProperty("cloudClient.presenceOnlineIpcUrl",
                    FriendsLauncherIPC.IPC_BASE + "/presence-online");

    /**
     * tick resets cooldown to 20 and then skips the next 20 calls, so a request starts at most
     * once every 21 ticks.
     */
    private static final int POLL_INTERVAL_TICKS = 20;
    /** Consecutive failures before we clear remembered online UUIDs. */
    private static final int FAIL_CLEAR_AFTER = 5;

    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    private static final AtomicBoolean FETCHING = new AtomicBoolean(false);
    /**
     * Holds an unmodifiable snapshot that is always replaced whole, so readers never see a set
     * being filled in.
     */
    private static final AtomicReference<Set<UUID>> ONLINE =
            new AtomicReference<>(Set.of());
    /**
     * The starting values -1 and 0 let the first accepted response pass the staleness check in
     * applyBody.
     */
    private static final AtomicLong APPLIED_GENERATION = new AtomicLong(-1L);
    private static final AtomicLong APPLIED_SESSION = new AtomicLong(0L);

    private static int cooldown;
    private static int consecutiveFailures;

    private PresenceRosterIPC() {}

    public static Set<UUID> onlineIds() {
        return ONLINE.get();
    }

    public static boolean isOnline(UUID uuid) {
        return uuid != null && ONLINE.get().contains(uuid);
    }

    public static void tick(class_310 client) {
        if (client == null) return;
        if (!shouldPoll()) return;

        if (cooldown > 0) {
            cooldown--;
            return;
        }
        cooldown = POLL_INTERVAL_TICKS;
        pollAsync();
    }

    private static boolean shouldPoll() {
        return Branding.isCloudClient() || CloudClientBridge.isActive();
    }

    private static void pollAsync() {
        // Only one request can be in flight; a poll that arrives while one is pending is dropped,
        // and cooldown has already been reset.
        if (!FETCHING.compareAndSet(false, true)) return;

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(PRESENCE_ONLINE_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Accept", "application/json")
                    .GET()
                    .build();
        } catch (Exception e) {
            // A malformed override URL makes URI.create throw; this path is not counted as a
            // failure, so the online set is never cleared by it.
            FETCHING.set(false);
            return;
        }

        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
                .whenComplete((response, error) -> {
                    try {
                        if (error != null || response == null) {
                            onFetchFailure();
                            return;
                        }
                        if (response.statusCode() < 200 || response.statusCode() >= 300) {
                            onFetchFailure();
                            return;
                        }
                        // The counter resets on any 2xx response, even if applyBody then rejects
                        // the body.
                        consecutiveFailures = 0;
                        applyBody(response.body());
                    } finally {
                        // Releases the in-flight flag on every path, including an exception thrown
                        // from applyBody.
                        FETCHING.set(false);
                    }
                });
    }

    private static void onFetchFailure() {
        consecutiveFailures++;
        // With a limit of 5, four misses in a row keep the last set and the fifth clears it; later
        // misses keep the counter above the limit and clear again.
        if (consecutiveFailures >= FAIL_CLEAR_AFTER) {
            ONLINE.set(Set.of());
        }
    }

    /**
     * synchronized keeps the staleness check and the three sets together across concurrent
     * applies. Blank or non-object bodies, a missing synced, session <= 0 or generation < 0 leave
     * all state unchanged.
     */
    static synchronized void applyBody(String body) {
        if (body == null || body.isBlank()) return;

        JsonObject root;
        try {
            JsonElement parsed = JsonParser.parseString(body);
            if (parsed == null || !parsed.isJsonObject()) return;
            root = parsed.getAsJsonObject();
        } catch (Exception e) {
            DorneNo.LOGGER.debug("[DorneNo] presence-online JSON ignored: {}", e.toString());
            return;
        }

        if (!root.has("synced") || !root.get("synced").isJsonPrimitive()) {
            return;
        }
        boolean synced = root.get("synced").getAsBoolean();
        long session = longOr(root, "session", 0L);
        long generation = longOr(root, "generation", -1L);
        if (generation < 0L || session <= 0L) {
            return;
        }

        // Ignore stale snapshots from the same launcher session.
        long appliedSession = APPLIED_SESSION.get();
        long applied = APPLIED_GENERATION.get();
        // With applied session 7 and generation 12: (7, 11) is dropped, (7, 12) is applied again,
        // and (8, 0) is accepted because the session changed.
        if (session == appliedSession && generation < applied) {
            return;
        }

        Set<UUID> next;
        // An unsynced report still records its session and generation while emptying the set.
        if (!synced) {
            next = Set.of();
        } else {
            next = parseUuids(root.get("uuids"));
            // A missing or non-array uuids field drops the whole response, keeping the previous
            // set and generation.
            if (next == null) {
                return;
            }
        }

        APPLIED_SESSION.set(session);
        APPLIED_GENERATION.set(generation);
        ONLINE.set(next);
    }

    private static Set<UUID> parseUuids(JsonElement field) {
        if (field == null || field.isJsonNull()) {
            return null;
        }
        if (!field.isJsonArray()) {
            return null;
        }
        JsonArray arr = field.getAsJsonArray();
        HashSet<UUID> ids = new HashSet<>();
        for (JsonElement el : arr) {
            // Bad entries are skipped one by one instead of rejecting the array; duplicate UUIDs
            // collapse in the set.
            if (el == null || !el.isJsonPrimitive() || !el.getAsJsonPrimitive().isString()) {
                continue;
            }
            UUID uuid = PlayerHeads.parseUuid(el.getAsString());
            if (uuid != null) {
                ids.add(uuid);
            }
        }
        return Collections.unmodifiableSet(ids);
    }

    /**
     * Returns the fallback for a missing key, a JSON null, or any value that getAsLong cannot
     * convert.
     */
    private static long longOr(JsonObject obj, String key, long fallback) {
        if (!obj.has(key) || obj.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return obj.get(key).getAsLong();
        } catch (Exception e) {
            return fallback;
        }
    }
}
