/*
 * Checks that the mixin config is registered in fabric.mod.json and that its client list names
 * exactly the Java files under the mixin source folder. Each of those files must also load as a
 * class from the test classpath.
 */
package dorneno.ddrx.client.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.stream.Stream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

class MixinConfigTest {
    @Test
    void everyMixinCompilesAndIsListedInTheConfigFabricModJsonNames() throws Exception {
        assertTrue(json("/fabric.mod.json").getAsJsonArray("mixins").toString().contains("\"dorneno.mixins.json\""));
        JsonObject config = json("/dorneno.mixins.json");
        assertEquals("dorneno.ddrx.client.mixin", config.get("package").getAsString());
        TreeSet<String> listed = new TreeSet<>();
        for (JsonElement name : config.getAsJsonArray("client")) {
            listed.add(name.getAsString());
        }

        // The path is resolved against the working directory, so the test expects to run from the
        // project root.
        Path sources = Path.of("src/main/java/dorneno/ddrx/client/mixin");
        TreeSet<String> written = new TreeSet<>();
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                // A nested file such as a/B.java becomes a.B, a name relative to the package the
                // config declares.
                String name = sources.relativize(file).toString().replace(".java", "").replace('/', '.');
                written.add(name);
                // Passing false loads the class without running static initialisers; a missing
                // compiled class throws ClassNotFoundException and fails the test.
                Class.forName("dorneno.ddrx.client.mixin." + name, false, getClass().getClassLoader());
            }
        }
        assertEquals(56, written.size());
        // Both sorted sets are compared as lists so a failure prints the two name lists side by
        // side.
        assertEquals(new ArrayList<>(written), new ArrayList<>(listed));
    }

    private static JsonObject json(String resource) throws Exception {
        try (var in = new InputStreamReader(MixinConfigTest.class.getResourceAsStream(resource), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
