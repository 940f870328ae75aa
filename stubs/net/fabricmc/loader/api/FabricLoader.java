// Stand-in for Fabric Loader's FabricLoader, not Fabric: game dir from -Dstandin.gameDir (default run/), the mods the host loads.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Optional;
import java.util.Set;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private static final Set<String> LOADED = Set.of("minecraft", "fabricloader", "fabric-api", "dorneno");

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return Path.of(System.getProperty("standin.gameDir", "run")).toAbsolutePath();
    }

    public Path getConfigDir() {
        return getGameDir().resolve("config");
    }

    public boolean isModLoaded(String id) {
        return LOADED.contains(id);
    }

    public Optional<ModContainer> getModContainer(String id) {
        // Only "minecraft" gets a container here, unlike Fabric Loader, which has one for every
        // loaded mod.
        return "minecraft".equals(id) ? Optional.of(new ModContainer("1.21.10")) : Optional.empty();
    }
}
