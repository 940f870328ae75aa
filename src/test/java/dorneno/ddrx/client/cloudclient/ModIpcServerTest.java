/*
 * Sends real HTTP POSTs to ModIpcServer.PORT and checks both the status codes and the client's
 * state afterwards. A valid /join must change the address read from method_1558(), while a body
 * missing a field, a body that is not JSON, and an unknown path must get 400, 400 and 404. A /join
 * carrying an Origin header must get 403 and leave method_1558() null. The invite test requires a
 * fresh LAN report to the test launcher on each /invite, including one sent while the world is
 * already open.
 */
package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_310;

import dorneno.ddrx.client.TestClient;
import standin.StandInClient;

class ModIpcServerTest {
    @BeforeAll
    static void launcher() {
        TestLauncher.start();
    }

    /** POSTs {@code body} with the given header name/value pairs; the HTTP status. */
    private static int post(String path, String body, String... headers) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + ModIpcServer.PORT + path))
                .POST(HttpRequest.BodyPublishers.ofString(body));
        for (int i = 0; i < headers.length; i += 2) {
            request.header(headers[i], headers[i + 1]);
        }
        // The response body is discarded because only the status code is compared.
        return HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.discarding()).statusCode();
    }

    @Test
    void joinConnectsTheClientAndBadInputIsRefused() throws Exception {
        class_310 mc = TestClient.get();
        // Disconnecting first means the address read below can only have come from this join.
        mc.disconnect();
        assertEquals(202, post("/join", "{\"host\": \"127.0.0.1\", \"port\": 25570}"));
        // The join runs asynchronously, so the client is run twice before method_1558() is read.
        StandInClient.run(mc, 2);
        assertEquals("127.0.0.1:25570", mc.method_1558().field_3761);

        assertEquals(400, post("/join", "{\"host\": \"127.0.0.1\"}"));
        assertEquals(400, post("/join", "not json"));
        assertEquals(404, post("/nothing", "{}"));
        mc.disconnect();

        // a web page's form or fetch to the loopback port
        assertEquals(403, post("/join", "{\"host\": \"127.0.0.1\", \"port\": 25570}", "Origin", "https://example.com"));
        StandInClient.run(mc, 2);
        // The valid body was refused on the Origin check alone, so no join started and
        // method_1558() is still null after the same two runs.
        assertNull(mc.method_1558());
    }

    @Test
    void inviteOpensTheWorldToLanAndReportsItEachTime() throws Exception {
        class_310 mc = TestClient.joinWorld();
        assertEquals(202, post("/invite", "{}"));
        // Waits until method_3860() holds and the launcher has received the port returned by
        // method_1576().method_3756(), together with the world name Test.
        TestLauncher.until("the LAN port reported", () -> mc.method_1576().method_3860()
                && TestLauncher.has("/lan", "{\"port\":" + mc.method_1576().method_3756() + ",\"world_name\":\"Test\"}"));

        // Overwrites the launcher's /lan record with a stale port and name, so the next wait can
        // only pass if the second /invite sends a fresh report.
        TestLauncher.post("/lan", "{\"port\": 1, \"world_name\": \"Old\"}");
        assertEquals(202, post("/invite", "{}"));
        TestLauncher.until("the port reported again while open to LAN",
                () -> TestLauncher.has("/lan", "{\"port\":" + mc.method_1576().method_3756() + ",\"world_name\":\"Test\"}"));
    }
}
