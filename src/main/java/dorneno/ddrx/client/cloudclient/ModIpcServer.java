/*
 * Runs a loopback-only HTTP listener on one daemon thread that turns two POST paths into client
 * actions. /join reads a JSON object with host and port and passes them to
 * JoinServerConnector.joinAsync, and /invite calls SilentLanInvite.inviteNow. start and stop share
 * the static server field under the class lock, so a second start is a no-op and stop lets a later
 * start bind again. A request that is not a POST, that carries an Origin header, or that names
 * another path is refused before any action runs.
 */
package dorneno.ddrx.client.cloudclient;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.DorneNo;

/**
 * The launcher-to-mod direction of the CloudClient bridge: a loopback HTTP listener
 * through which the launcher asks the client to join a server ({@code POST /join})
 * or to open its world to LAN and report the port ({@code POST /invite}).
 */
@Environment(EnvType.CLIENT)
public final class ModIpcServer {

    /**
     * Read from the system property cloudClient.modIpcPort once, when the class loads, so the
     * property must be set before the class is first touched; the tests build their URLs from this
     * field.
     */
    public static final int PORT = Integer.getInteger("cloudClient.modIpcPort", 17475);

    /**
     * Non-null only while a listener is bound; only start and stop read or write it, and both are
     * synchronized.
     */
    private static HttpServer server;

    private ModIpcServer() {
    }

    /**
     * A bind failure, for example when the port is already taken, is logged rather than thrown and
     * leaves server null, so a later call can try again.
     */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            // Binding to the loopback address keeps other hosts out; a backlog of 0 lets the JDK
            // use its default.
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            http.createContext("/", ModIpcServer::handle);
            // A single thread handles exchanges one after another, and as a daemon it does not
            // keep the JVM alive on exit.
            http.setExecutor(Executors.newSingleThreadExecutor(runnable -> {
                Thread thread = new Thread(runnable, "DorneNo-ModIpc");
                thread.setDaemon(true);
                return thread;
            }));
            http.start();
            // Assigned only after http.start() returns, so a failed start leaves nothing for stop
            // to close.
            server = http;
            DorneNo.LOGGER.info("[DorneNo] Mod IPC listening on 127.0.0.1:{}", PORT);
        } catch (IOException e) {
            DorneNo.LOGGER.warn("[DorneNo] Mod IPC could not listen on 127.0.0.1:{}: {}", PORT, e.toString());
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            // A delay of 0 closes the listener without waiting for exchanges still in progress.
            server.stop(0);
            server = null;
        }
    }

    /**
     * The try-with-resources on the exchange closes it on every path, including early returns. A
     * RuntimeException from an action is logged, not rethrown, and the caller then sees the closed
     * exchange with no status.
     */
    private static void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            // The method is checked before the path, so GET /join gets 404 like an unknown path.
            if (!"POST".equals(exchange.getRequestMethod())) {
                reply(exchange, 404, "{\"error\":\"not found\"}");
                return;
            }
            // Browsers put an Origin on every page's POST; the launcher sends none
            if (exchange.getRequestHeaders().containsKey("Origin")) {
                reply(exchange, 403, "{\"error\":\"forbidden\"}");
                return;
            }
            switch (path) {
                case "/join" -> {
                    JsonObject body = readObject(exchange.getRequestBody());
                    JsonElement host = body == null ? null : body.get("host");
                    JsonElement port = body == null ? null : body.get("port");
                    // host only has to be a primitive, so a numeric host is passed on as its
                    // string form, while port must be a JSON number.
                    if (host == null || !host.isJsonPrimitive() || port == null || !port.isJsonPrimitive()
                            || !port.getAsJsonPrimitive().isNumber()) {
                        reply(exchange, 400, "{\"error\":\"expected {\\\"host\\\": ..., \\\"port\\\": ...}\"}");
                        return;
                    }
                    // joinAsync is asynchronous, so 202 means the request was accepted, not that
                    // the connection succeeded.
                    JoinServerConnector.joinAsync(host.getAsString(), port.getAsInt());
                    reply(exchange, 202, "{\"ok\":true}");
                }
                case "/invite" -> {
                    // The request body is never read here, so any body is accepted.
                    SilentLanInvite.inviteNow();
                    reply(exchange, 202, "{\"ok\":true}");
                }
                default -> reply(exchange, 404, "{\"error\":\"not found\"}");
            }
        } catch (RuntimeException e) {
            DorneNo.LOGGER.warn("[DorneNo] Mod IPC request failed: {}", e.toString());
        }
    }

    /**
     * Decodes the whole body as UTF-8. Any JSON that is not an object, and any text the parser
     * rejects, yields null. An IOException from reading still propagates out of handle.
     */
    private static JsonObject readObject(InputStream in) throws IOException {
        String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        try {
            JsonElement parsed = JsonParser.parseString(text);
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The length passed to sendResponseHeaders is the UTF-8 byte count, and it must be sent before
     * anything is written to the body; closing the stream completes the response.
     */
    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
