package dorneno.ddrx.cloudclient;

import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Shared contract between Wind UI and the CloudClient.
 *
 * <p>Both mods exchange settings over one well-known file inside the
 * game directory:</p>
 * <pre>
 *   &lt;game&gt;/cloudclient/dorneno-transpher.json
 * </pre>
 *
 * The file existing acts as the "the UI was switched" flag.
 */
public final class CloudClientTransfer {

    /** Name of the shared folder inside the game directory. */
    public static final String DIR_NAME = "cloudclient";

    /** The transfer file both mods agree on. */
    public static final String FILE_NAME = "dorneno-transpher.json";

    private CloudClientTransfer() {}

    /** &lt;game&gt;/cloudclient/ */
    public static Path directory() {
        return FabricLoader.getInstance().getGameDir().resolve(DIR_NAME);
    }

    /** &lt;game&gt;/cloudclient/dorneno-transpher.json */
    public static Path path() {
        return directory().resolve(FILE_NAME);
    }

    /** True when some mod has left a transfer file behind. Never throws. */
    public static boolean exists() {
        try {
            return Files.isRegularFile(path());
        } catch (Throwable ignored) {
            return false;
        }
    }
}
