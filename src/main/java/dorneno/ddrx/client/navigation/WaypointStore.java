/*
 * Holds the waypoint list for the current world or server in memory and persists it as JSON in a
 * per-scope file under the config directory. updateScope derives the scope, resets shared state
 * and loads the file. put and remove edit the list, save it, and restore the previous list if
 * saving fails. Both refuse to act until updateScope has loaded a scope without error, because
 * available() needs a scope and the writable flag.
 */
package dorneno.ddrx.client.navigation;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_5218;
import net.minecraft.class_638;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class WaypointStore {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final List<Waypoint> entries = new ArrayList<>();
    private static Object lastLevel;
    /**
     * Either "world:" plus a normalized save path, or "server:" plus a trimmed, lower-cased
     * field_3761 string; null when field_1687 is null.
     */
    private static String scope;
    private static Path file;
    private static String error = "";
    /**
     * Set only after a load finishes without error, so a file that failed to load is never
     * overwritten by save.
     */
    private static boolean writable;

    private WaypointStore() {
    }

    public static String dimension() {
        class_638 level = class_310.method_1551().field_1687;
        return level == null ? "minecraft:overworld" : level.method_27983().method_29177().toString();
    }

    public static void updateScope() {
        class_310 mc = class_310.method_1551();
        // Work happens only when the field_1687 object differs from the last call, and a scope
        // equal to the previous one keeps the loaded list.
        if (mc.field_1687 == lastLevel) {
            return;
        }
        lastLevel = mc.field_1687;
        String next = null;
        if (mc.field_1687 != null) {
            if (mc.method_1576() != null) {
                next = "world:" + mc.method_1576().method_27050(class_5218.field_24188).toAbsolutePath().normalize();
            } else if (mc.method_1558() != null) {
                next = "server:" + mc.method_1558().field_3761.trim().toLowerCase(Locale.ROOT);
            }
        }
        if (Objects.equals(scope, next)) {
            return;
        }
        scope = next;
        entries.clear();
        file = null;
        error = "";
        writable = false;
        NavigationState.stop();
        if (scope == null) {
            return;
        }
        try {
            // The file name is the SHA-256 of the scope as 64 hex digits plus .json, so the scope
            // text itself never appears in the path.
            String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(scope.getBytes(StandardCharsets.UTF_8)));
            file = FabricLoader.getInstance().getConfigDir().resolve("dorneno/waypoints").resolve(hash + ".json");
            if (Files.exists(file)) {
                // Files larger than 2,000,000 bytes throw, which lands in the catch and leaves
                // writable false.
                if (Files.size(file) > 2_000_000) {
                    throw new IllegalStateException("Waypoint file exceeds size limit");
                }
                Waypoint[] loaded = GSON.fromJson(Files.readString(file), Waypoint[].class);
                if (loaded != null) {
                    for (Waypoint w : loaded) {
                        // Invalid records are dropped silently and at most 2000 are kept, so a
                        // file of 2500 valid records loads only the first 2000.
                        if (valid(w) && entries.size() < 2000) {
                            entries.add(w);
                        }
                    }
                }
            }
            writable = true;
        } catch (Exception e) {
            error = "Waypoints could not be loaded; file preserved.";
            DorneNo.LOGGER.error(error, e);
        }
    }

    public static boolean available() {
        return scope != null && writable;
    }

    public static String status() {
        return !error.isEmpty() ? error : scope == null ? "Join a world or server first." : "";
    }

    public static List<Waypoint> all() {
        return List.copyOf(entries);
    }

    public static List<Waypoint> currentDimension() {
        String d = dimension();
        return entries.stream().filter(w -> w.enabled && d.equals(w.dimension)).toList();
    }

    public static boolean valid(Waypoint w) {
        // Names must be 1 to 64 characters and not blank, and the dimension must be a namespaced
        // id such as minecraft:overworld. Every coordinate must be finite with magnitude at most
        // 30,000,000.
        return w != null && w.id != null && w.name != null && !w.name.isBlank() && w.name.length() <= 64
                && w.dimension != null && w.dimension.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")
                && Double.isFinite(w.x) && Double.isFinite(w.y) && Double.isFinite(w.z)
                && Math.abs(w.x) <= 30_000_000 && Math.abs(w.z) <= 30_000_000 && Math.abs(w.y) <= 30_000_000;
    }

    public static boolean put(Waypoint w) {
        // At 2000 entries only a replacement of an existing id is accepted; a new id is refused.
        if (!available() || !valid(w) || entries.size() >= 2000 && entries.stream().noneMatch(e -> e.id.equals(w.id))) {
            return false;
        }
        List<Waypoint> before = new ArrayList<>(entries);
        entries.removeIf(e -> e.id.equals(w.id));
        // Any entry with the same id is removed first, so ids stay unique, and w.copy() is stored
        // rather than the caller's object.
        entries.add(w.copy());
        if (save()) {
            return true;
        }
        // The save failed, so the snapshot is restored to keep memory matching the file on disk.
        entries.clear();
        entries.addAll(before);
        return false;
    }

    public static void remove(String id) {
        if (!available()) {
            return;
        }
        List<Waypoint> before = new ArrayList<>(entries);
        entries.removeIf(w -> w.id.equals(id));
        if (!save()) {
            entries.clear();
            entries.addAll(before);
        }
    }

    private static boolean save() {
        try {
            Files.createDirectories(file.getParent());
            // Writes to a sibling .tmp file, then moves it over the target atomically where the
            // file system allows. A failed write therefore leaves the old file intact.
            Path temp = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temp, GSON.toJson(entries), StandardCharsets.UTF_8);
            try {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (AtomicMoveNotSupportedException e) {
                Files.move(temp, file, StandardCopyOption.REPLACE_EXISTING);
            }
            error = "";
            return true;
        } catch (Exception e) {
            error = "Waypoints could not be saved.";
            DorneNo.LOGGER.error(error, e);
            return false;
        }
    }
}
