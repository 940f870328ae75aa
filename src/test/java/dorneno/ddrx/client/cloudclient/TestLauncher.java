package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.fail;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_310;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.cloudclient.CloudClientTransfer;
import standin.StandInClient;
import standin.StandInLauncher;

/**
 * The stand-in launcher from stubs/standin/launcher-seed.json on a free loopback port, the mod's
 * cloudClient.* URLs pointed at it before its classes load, and the client in the CloudClient brand.
 */
public final class TestLauncher {
    /**
     * Set once by the first start() and reused by every later call, so all tests share one
     * launcher and one port.
     */
    public static StandInLauncher launcher;
    private static final HttpClient HTTP = HttpClient.newHttpClient();

    private TestLauncher() {
    }

    /** Starts launcher and client; the transfer file the launcher leaves holds {@code transferJson}. */
    public static synchronized class_310 start(String transferJson) {
        try {
            // The properties must be set before the mod's cloudClient classes load, so this runs
            // before TestClient.get() starts the client. Later calls keep the first port, which
            // keeps the properties valid.
            if (launcher == null) {
                launcher = StandInLauncher.start(TestClient.freePort(), Path.of("stubs/standin/launcher-seed.json"));
                System.setProperty("cloudClient.launcherIpcBase", base());
                System.setProperty("cloudClient.lanIpcUrl", base() + "/lan");
            }
            class_310 mc = TestClient.get();
            Files.createDirectories(CloudClientTransfer.directory());
            // The transfer file is written before bootstrap() so that bootstrap sees this test's
            // JSON and not an earlier one.
            Files.writeString(CloudClientTransfer.path(), transferJson);
            // Clears the static Branding.mode so that the brand chosen in an earlier run does not
            // carry over into this bootstrap.
            Field mode = Branding.class.getDeclaredField("mode");
            mode.setAccessible(true);
            mode.set(null, null);
            CloudClientBridge.bootstrap();
            return mc;
        } catch (Exception e) {
            // Wraps checked and reflection exceptions so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public static class_310 start() {
        return start("{}");
    }

    public static String base() {
        // Needs start() to have run first; before that, launcher is null.
        return "http://127.0.0.1:" + launcher.port();
    }

    /** GET from the launcher, e.g. {@code /friends?as=Alex}. */
    public static JsonObject get(String path) throws Exception {
        // The HTTP status is not checked. A body that is not a JSON object throws instead of
        // returning.
        return JsonParser.parseString(HTTP.send(HttpRequest.newBuilder(URI.create(base() + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
    }

    /** POST to the launcher; the HTTP status. */
    public static int post(String path, String json) throws Exception {
        return HTTP.send(HttpRequest.newBuilder(URI.create(base() + path)).POST(HttpRequest.BodyPublishers.ofString(json)).build(),
                HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    /** Runs ticks and frames until {@code done} holds, failing after ten seconds. */
    public static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        // A do-while, so at least one tick runs even when done already holds. The deadline is
        // checked before each tick.
        do {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            StandInClient.run(class_310.method_1551(), 1);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag. After that, each later sleep throws at once, so the
                // loop keeps ticking without pausing until done holds or the deadline passes.
                Thread.currentThread().interrupt();
            }
        } while (!done.getAsBoolean());
    }

    /** Whether {@code user}'s notifications, read (so taken) now, include one of {@code type} about Player. */
    public static boolean told(String user, String type) {
        try {
            // Reading the notifications takes them, so a second call can return false for a
            // notification the first call already saw. Any error or missing field also gives
            // false, which lets until() simply retry.
            for (JsonElement n : get("/notifications?as=" + user).getAsJsonArray("notifications")) {
                if (n.getAsJsonObject().get("type").getAsString().equals(type)
                        && n.getAsJsonObject().get("username").getAsString().equals("Player")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /** The messages of a conversation as "sender: body" lines; empty when unreadable. */
    public static List<String> history(String conversationId) {
        try {
            List<String> lines = new ArrayList<>();
            // Only the last 50 messages are fetched. A message without sender_name or body makes
            // the whole result empty.
            for (JsonElement m : get("/chat/history?limit=50&conversation_id=" + conversationId).getAsJsonArray("messages")) {
                lines.add(m.getAsJsonObject().get("sender_name").getAsString() + ": " + m.getAsJsonObject().get("body").getAsString());
            }
            return lines;
        } catch (Exception e) {
            return List.of();
        }
    }

    /** Whether the launcher's reply for {@code path} contains {@code text}; false when unreadable. */
    public static boolean has(String path, String text) {
        try {
            // Matches against Gson's compact serialisation, so text must be written without spaces
            // after colons, e.g. "ok":true.
            return get(path).toString().contains(text);
        } catch (Exception e) {
            return false;
        }
    }
}
