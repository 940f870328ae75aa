// The stand-in host's start, not Minecraft or Fabric: reads fabric.mod.json and starts the mod's entrypoints.
package standin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ModInitializer;

public final class StandInClient {
    private StandInClient() {
    }

    public static void main(String[] args) throws Exception {
        // Maven's -q sets SLF4J's level to error for everything in its JVM; the mod's log shows at info.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        JsonObject entrypoints = modJson().getAsJsonObject("entrypoints");
        for (Object entry : create(entrypoints.getAsJsonArray("main"))) {
            ((ModInitializer) entry).onInitialize();
        }
    }

    static JsonObject modJson() throws Exception {
        try (InputStream in = StandInClient.class.getResourceAsStream("/fabric.mod.json")) {
            if (in == null) {
                throw new IllegalStateException("fabric.mod.json is not on the classpath");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static java.util.List<Object> create(JsonArray classNames) throws Exception {
        java.util.List<Object> out = new java.util.ArrayList<>();
        if (classNames != null) {
            for (var name : classNames) {
                out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
            }
        }
        return out;
    }
}
