/*
 * Reports the client's current state as a small JSON presence record to a local HTTP endpoint,
 * whose URL can be replaced with the cloudClient.presenceIpcUrl system property. tick calls sync
 * on every 20th call, sync picks menu, singleplayer or multiplayer from the client, and post sends
 * it asynchronously unless it matches the last record sent. bootstrap and clear force a menu
 * record through regardless of that cache.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_642;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/**
 * Posts DorneNo client presence (menu, singleplayer, multiplayer server) to CloudClient's
 * local {@code /presence} endpoint.
 */
@Environment(EnvType.CLIENT)
public final class CloudClientPresenceBridge {

    public static final String PRESENCE_URL = System.getProperty(
            "cloudClient.presenceIpcUrl", FriendsLauncherIPC.IPC_BASE + "/presence");

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    /**
     * Counted in calls to tick, not in time.
     */
    private static final int TICK_INTERVAL = 20;

    /**
     * The last record queued; it is updated before the request is sent, so a failed POST is not
     * repeated until the state changes or a forced post occurs.
     */
    private static String lastState;
    private static String lastDetail;
    private static Boolean lastJoinable;
    private static int tickCounter;

    private CloudClientPresenceBridge() {
    }

    public static void bootstrap() {
        post("menu", "", false, true);
    }

    public static void clear() {
        post("menu", "", false, true);
    }

    public static void sync(class_310 client) {
        if (client == null) {
            clear();
            return;
        }

        // A state other than the forced menu is derived only when both field_1687 and method_1562
        // are non-null; every other case falls through to clear.
        if (client.field_1687 != null && client.method_1562() != null) {
            class_642 serverData = client.method_1558();
            // Server data with method_1542 false gives multiplayer, while method_1542 true gives a
            // joinable singleplayer record even if server data is present.
            if (serverData != null && !client.method_1542()) {
                post("multiplayer", resolveServerTitle(serverData), false, false);
            } else if (client.method_1542()) {
                post("singleplayer", "", true, false);
            } else if (serverData != null) {
                post("multiplayer", resolveServerTitle(serverData), false, false);
            } else {
                // Not forced, so an unchanged menu state in this branch is deduplicated.
                post("menu", "", false, false);
            }
            return;
        }

        // clear forces its post, so while this path is taken a request goes out on every interval.
        clear();
    }

    public static void tick(class_310 client) {
        // With an interval of 20, the first sync happens on the 20th call and then on every 20th
        // call after it.
        if (++tickCounter < TICK_INTERVAL) {
            return;
        }
        tickCounter = 0;
        sync(client);
    }

    private static String resolveServerTitle(class_642 data) {
        // The title prefers field_3752, then field_3761, then the brand display name, trimming the
        // chosen field.
        if (data.field_3752 != null && !data.field_3752.isBlank()) {
            return data.field_3752.trim();
        }
        if (data.field_3761 != null && !data.field_3761.isBlank()) {
            return data.field_3761.trim();
        }
        return Branding.displayName();
    }

    private static void post(String state, String detail, boolean joinable, boolean force) {
        String safeState = (state == null || state.isBlank()) ? "menu" : state.trim();
        String safeDetail = detail == null ? "" : detail.trim();

        // lastJoinable starts null and Objects.equals(null, false) is false, so the first
        // non-forced post always goes out.
        if (!force
                && Objects.equals(lastState, safeState)
                && Objects.equals(lastDetail, safeDetail)
                && Objects.equals(lastJoinable, joinable)) {
            return;
        }

        lastState = safeState;
        lastDetail = safeDetail;
        lastJoinable = joinable;

        // The version field is always sent as an empty string.
        PresenceBody body = new PresenceBody(safeState, safeDetail, "", joinable);
        String json = GSON.toJson(body);

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(PRESENCE_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Content-Type", "application/json")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
        } catch (Exception e) {
            DorneNo.LOGGER.debug("[DorneNo] Invalid presence URL {}: {}", PRESENCE_URL, e.toString());
            return;
        }

        // The response body is discarded, and failures are only logged at debug level.
        CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .whenComplete((response, error) -> {
                    if (error != null) {
                        DorneNo.LOGGER.debug("[DorneNo] presence POST failed: {}", error.toString());
                    }
                });
    }

    @Environment(EnvType.CLIENT)
    private record PresenceBody(String state, String detail, String version, boolean joinable) {
    }
}
