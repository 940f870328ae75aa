/*
 * Tests WaypointStore's per-world and per-server files, entry validation, the entry limit on load,
 * and load and save failures. Each file is found the way fileOf finds it: the SHA-256 hex of a
 * scope string under the config directory's waypoints folder. The scope is "world:" plus the
 * save's absolute path, or "server:" plus the address. Saves go through a sibling .tmp file. A
 * file that fails to load is left byte for byte as it was, and the store then refuses writes.
 */
package dorneno.ddrx.client.navigation;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.fabricmc.loader.api.FabricLoader;

class WaypointStoreTest {
    private static Path fileOf(String scope) throws Exception {
        // Hex of a SHA-256 over the UTF-8 scope; it must match the store's own naming, or the file
        // checks below look in the wrong place.
        String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(scope.getBytes(StandardCharsets.UTF_8)));
        return FabricLoader.getInstance().getConfigDir().resolve("dorneno/waypoints/" + hash + ".json");
    }

    private static Path saveFile(String save) throws Exception {
        // The absolute, normalized path makes different spellings of one save's path give one
        // scope and so one file.
        return fileOf("world:" + FabricLoader.getInstance().getGameDir().resolve("saves/" + save).toAbsolutePath().normalize());
    }

    private static Waypoint point(String name) {
        Waypoint w = new Waypoint();
        w.name = name;
        return w;
    }

    @Test
    void eachWorldAndServerHasItsOwnFileWrittenThroughATmpFile() throws Exception {
        NavTest.joinSave("A");
        assertTrue(WaypointStore.put(point("Base")));
        Path file = saveFile("A");
        // The temporary file that sits beside the real one during a save.
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        assertTrue(Files.readString(file).contains("\"name\": \"Base\""));
        // After a successful put, no .tmp file is left behind.
        assertFalse(Files.exists(tmp));

        // The .tmp file cannot be written: nothing changes and the status tells.
        Files.createDirectories(tmp.resolve("x"));
        assertFalse(WaypointStore.put(point("Lost")));
        assertEquals("Waypoints could not be saved.", WaypointStore.status());
        assertEquals(List.of("Base"), WaypointStore.all().stream().map(w -> w.name).toList());
        // The blocking directory is removed so later saves can write again.
        Files.delete(tmp.resolve("x"));
        Files.delete(tmp);

        // The address is trimmed and lowercased into the scope, as the file check below shows; a
        // server starts with no waypoints of its own.
        NavTest.joinServer(" Play.Example.NET ");
        assertTrue(WaypointStore.all().isEmpty());
        assertTrue(WaypointStore.put(point("Spawn")));
        assertTrue(Files.exists(fileOf("server:play.example.net")));
        // Rejoining the save loads its own file again, untouched by the server's entry.
        NavTest.joinSave("A");
        assertEquals(List.of("Base"), WaypointStore.all().stream().map(w -> w.name).toList());
    }

    @Test
    void validationChecksNameDimensionAndCoordinateBounds() {
        // The valid base sits on each limit: a 64-character name, a namespaced lowercase dimension
        // with a slash, dash and digit, and x at -30,000,000. Each case below then moves one field
        // just past a limit.
        Waypoint w = point("x".repeat(64));
        w.dimension = "my_mod:deep/caves-2";
        w.x = -30_000_000;
        assertTrue(WaypointStore.valid(w));
        String[] bad = {"name", "blank", "dimension", "upper", "x", "y", "nan"};
        for (String what : bad) {
            // A copy, so each case breaks only one field of the valid base.
            Waypoint b = w.copy();
            switch (what) {
                case "name" -> b.name = "x".repeat(65);
                case "blank" -> b.name = "  ";
                case "dimension" -> b.dimension = "overworld";
                case "upper" -> b.dimension = "minecraft:Overworld";
                case "x" -> b.x = 30_000_001;
                case "y" -> b.y = -30_000_001;
                default -> b.z = Double.NaN;
            }
            // The case name is the failure message, so a failure shows which limit was not
            // enforced.
            assertFalse(WaypointStore.valid(b), what);
        }
    }

    @Test
    void loadingKeepsTheValidEntriesUpToTheCountLimit() throws Exception {
        // The first entry has a blank name and is dropped. The 2001 valid entries that follow are
        // cut to the first 2000, so the list starts at W0 and is full.
        StringBuilder json = new StringBuilder("[{\"id\":\"bad\",\"name\":\"\",\"dimension\":\"minecraft:overworld\"}");
        for (int i = 0; i < 2001; i++) {
            json.append(",{\"id\":\"w").append(i).append("\",\"name\":\"W").append(i).append("\",\"dimension\":\"minecraft:overworld\"}");
        }
        Files.createDirectories(saveFile("Full").getParent());
        Files.writeString(saveFile("Full"), json.append("]"));
        NavTest.joinSave("Full");
        List<Waypoint> all = WaypointStore.all();
        assertEquals(2000, all.size());
        assertEquals("W0", all.get(0).name);
        // At the limit a new entry is refused, but a copy of an existing entry with its id
        // replaces it, so renaming still works.
        assertFalse(WaypointStore.put(point("One more")));
        Waypoint renamed = all.get(5).copy();
        renamed.name = "Renamed";
        assertTrue(WaypointStore.put(renamed));
    }

    @Test
    void aFileThatFailsToLoadIsKeptAndTheStoreTurnsReadOnly() throws Exception {
        // One file is malformed JSON; the other is an empty array padded to about 2 MB, which also
        // fails to load although its JSON is well formed.
        String[] contents = {"{not json", "[" + " ".repeat(2_000_000) + "]"};
        for (int i = 0; i < contents.length; i++) {
            Path file = saveFile("Broken" + i);
            Files.createDirectories(file.getParent());
            Files.writeString(file, contents[i]);
            NavTest.joinSave("Broken" + i);
            assertFalse(WaypointStore.available());
            assertEquals("Waypoints could not be loaded; file preserved.", WaypointStore.status());
            assertFalse(WaypointStore.put(point("New")));
            // The file's bytes are unchanged after the failed load and the refused put.
            assertArrayEquals(contents[i].getBytes(StandardCharsets.UTF_8), Files.readAllBytes(file));
        }
    }
}
