/*
 * Tells a launcher listening over local HTTP which port a world is shared on, and lets callers
 * react when it confirms. sendLanPortAsync builds and sends the JSON POST, reports success only
 * for a 2xx status, and shows a toast for each failure. sendLanPortToLauncher wraps it and runs an
 * optional callback on the client thread after a confirmation. The URL defaults to port 17474 on
 * the loopback address and can be replaced with the cloudClient.lanIpcUrl system property.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_370;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/**
 * POSTs {@code { port, world_name }} to the CloudClient launcher's local HTTP listener
 * and logs the outcome, showing a toast on failure.
 */
@Environment(EnvType.CLIENT)
public final class LauncherIPC {

    public static final String LAN_PORT_URL = System.getProperty(
            "cloudClient.lanIpcUrl", "http://127.0.0.1:17474/lan");

    private static final class_370.class_9037 LAN_TOAST_ID = new class_370.class_9037(6_000L);

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Two-second connect timeout; each request also sets a two-second overall timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(2))
            .build();

    private LauncherIPC() {
    }

    public static void sendLanPortToLauncher(int port, String worldName) {
        sendLanPortToLauncher(port, worldName, null);
    }

    public static void sendLanPortToLauncher(int port, String worldName, Runnable onAck) {
        sendLanPortAsync(port, worldName).whenComplete((ok, error) -> {
            // An error, a false result or a missing client drops the callback; the failures
            // themselves were already logged by sendLanPortAsync.
            if (error != null || ok == null || !ok) {
                return;
            }
            if (onAck == null) {
                return;
            }
            class_310 client = class_310.method_1551();
            if (client == null) {
                return;
            }
            // whenComplete runs on whatever thread completed the request, so the callback is
            // handed to the client executor.
            client.execute(onAck);
        });
    }

    /** Completes with {@code true} only when the launcher returned a 2xx response. */
    public static CompletableFuture<Boolean> sendLanPortAsync(int port, String worldName) {
        // A null world name is sent as an empty string.
        String safeName = worldName != null ? worldName : "";
        // The body takes its keys from the record components, e.g. {"port":25565,"world_name":"My
        // World"}.
        String json = GSON.toJson(new LanPortPayload(port, safeName));

        HttpRequest request;
        try {
            request = HttpRequest.newBuilder(URI.create(LAN_PORT_URL))
                    .timeout(Duration.ofSeconds(2))
                    .header("Content-Type", "application/json; charset=utf-8")
                    .POST(HttpRequest.BodyPublishers.ofString(json))
                    .build();
        } catch (Exception e) {
            DorneNo.LOGGER.warn("[DorneNo] Invalid CloudClient LAN IPC URL '{}': {}", LAN_PORT_URL, e.toString());
            showToast("LAN-Signal fehlgeschlagen", "Ungültige IPC-URL");
            // A malformed URL completes at once with false instead of throwing to the caller.
            return CompletableFuture.completedFuture(false);
        }

        DorneNo.LOGGER.info("[DorneNo] Notifying CloudClient launcher of LAN port {} (world='{}') → {}",
                port, safeName, LAN_PORT_URL);

        return CLIENT.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .handle((response, error) -> {
                    if (error != null) {
                        DorneNo.LOGGER.warn(
                                "[DorneNo] CloudClient LAN IPC failed (launcher closed or unreachable at {}): {}",
                                LAN_PORT_URL, error.toString());
                        showToast("Launcher nicht erreichbar", LAN_PORT_URL);
                        return false;
                    }
                    int status = response.statusCode();
                    // For example, 204 counts as acknowledged, while 302 or 404 returns false with
                    // a toast naming the status and port.
                    if (status < 200 || status >= 300) {
                        DorneNo.LOGGER.warn(
                                "[DorneNo] CloudClient LAN IPC returned HTTP {} for port {}",
                                status, port);
                        showToast("Launcher-Antwort HTTP " + status, "Port " + port);
                        return false;
                    } else {
                        DorneNo.LOGGER.info("[DorneNo] CloudClient LAN IPC acknowledged port {}", port);
                        return true;
                    }
                });
    }

    private static void showToast(String title, String message) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            return;
        }
        // Shown through the client executor because callers include the HTTP completion thread.
        client.execute(() -> class_370.method_1990(client.method_1566(),
                LAN_TOAST_ID,
                class_2561.method_43470(Branding.wordmark() + ": " + title),
                class_2561.method_43470(message)));
    }

    @Environment(EnvType.CLIENT)
    private record LanPortPayload(int port, String world_name) {
    }
}
