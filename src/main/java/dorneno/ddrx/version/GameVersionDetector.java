package dorneno.ddrx.version;

import net.fabricmc.loader.api.FabricLoader;

import dorneno.ddrx.DorneNo;

/**
 * Detects the running Minecraft version once, from Fabric Loader's metadata,
 * and caches it for the lifetime of the JVM.
 */
public final class GameVersionDetector {

    private static volatile GameVersion cached;

    private GameVersionDetector() {}

    /**
     * The game version this JVM is running. Never null - returns
     * {@link GameVersion#UNKNOWN} as a last resort so callers can always
     * fall back to their safest implementation.
     */
    public static GameVersion current() {
        GameVersion v = cached;
        if (v == null) {
            synchronized (GameVersionDetector.class) {
                v = cached;
                if (v == null) {
                    v = detect();
                    cached = v;
                }
            }
        }
        return v;
    }

    private static GameVersion detect() {
        try {
            return FabricLoader.getInstance()
                .getModContainer("minecraft")
                .map(container -> GameVersion.parse(container.getMetadata().getVersion().getFriendlyString()))
                .orElse(GameVersion.UNKNOWN);
        } catch (Throwable t) {
            DorneNo.LOGGER.warn("[DorneNo] Could not detect Minecraft version, assuming unknown.", t);
            return GameVersion.UNKNOWN;
        }
    }
}
