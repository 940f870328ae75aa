// The stand-in host's start, not Minecraft or Fabric: reads fabric.mod.json, starts the mod's entrypoints and runs the client's phases.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_442;

public final class StandInClient {
    private StandInClient() {
    }

    public static void main(String[] args) throws Exception {
        // Maven's -q sets SLF4J's level to error for everything in its JVM; the mod's log shows at info.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        class_310 client = start();

        client.method_1507(new class_442());
        run(client, 80);
        print("title screen", client);

        client.joinWorld(StandInWorld.createServer(FabricLoader.getInstance().getGameDir().resolve("saves/New World"), "New World"), null);
        run(client, 40);
        print("in a world", client);

        client.disconnect();
        run(client, 1);
        client.stop();
    }

    /** Creates the client, then the mod's main and client entrypoints as Fabric does, then loads resources. */
    public static class_310 start() throws Exception {
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        for (Object entry : create(entrypoints.getAsJsonArray("main"))) {
            ((ModInitializer) entry).onInitialize();
        }
        class_310 client = new class_310();
        for (Object entry : create(entrypoints.getAsJsonArray("client"))) {
            ((ClientModInitializer) entry).onInitializeClient();
        }
        client.method_1521();
        return client;
    }

    /** Runs {@code ticks} ticks, each followed by a frame. */
    public static void run(class_310 client, int ticks) {
        for (int i = 0; i < ticks; i++) {
            client.method_1574();
            client.method_1523(true);
        }
    }

    private static void print(String phase, class_310 client) {
        System.out.println("== " + phase + " ==");
        List<String> lines = client.lastFrame.drawnText.stream().filter(line -> !line.isBlank()).toList();
        System.out.println(lines.isEmpty() ? "(no text drawn)" : String.join("\n", lines));
    }

    static JsonObject modJson() throws Exception {
        try (InputStream in = StandInClient.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static List<Object> create(JsonArray classNames) throws Exception {
        List<Object> out = new ArrayList<>();
        if (classNames != null) {
            for (var name : classNames) {
                out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }
}
