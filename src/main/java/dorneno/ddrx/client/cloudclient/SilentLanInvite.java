package dorneno.ddrx.client.cloudclient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1132;
import net.minecraft.class_1934;
import net.minecraft.class_310;
import net.minecraft.class_3521;
import net.minecraft.class_636;

import dorneno.ddrx.DorneNo;

/**
 * Silently opens the currently running integrated server to LAN (if it
 * isn't already), reports the port to the launcher and then runs the
 * {@code FriendsLauncherIPC} invite flow.
 */
@Environment(EnvType.CLIENT)
public final class SilentLanInvite {

    private SilentLanInvite() {}

    /**
     * @return true iff we have an integrated server we could invite
     * someone to.
     */
    public static boolean canInvite() {
        class_310 client = class_310.method_1551();
        return client != null
                && client.method_1496()
                && client.method_1542()
                && client.method_1576() != null;
    }

    /**
     * Opens the integrated server to LAN (no-op if it's already open)
     * and reports the port to the launcher over {@link LauncherIPC}.
     */
    public static void inviteNow() {
        ensureLanOpen(null);
    }

    /** Invite a specific username (from the friends list). */
    public static void inviteFriend(String username) {
        String safe = username == null ? "" : username.trim();
        ensureLanOpen(() -> {
            if (!safe.isEmpty()) {
                FriendsLauncherIPC.inviteToWorldAsync(safe, null);
            }
        });
    }

    /**
     * Publishes the integrated server to LAN if it isn't already, then
     * hands the port to {@code LauncherIPC}. {@code afterLanReady} runs
     * once the launcher acknowledges the port.
     */
    private static void ensureLanOpen(Runnable afterLanReady) {
        class_310 client = class_310.method_1551();
        if (client == null) return;

        client.execute(() -> {
            if (!canInvite()) {
                DorneNo.LOGGER.warn("[DorneNo] Silent LAN invite ignored — not hosting an integrated server.");
                return;
            }

            class_1132 server = client.method_1576();
            if (server == null) return;

            int port;
            if (!server.method_3860()) {
                class_1934 gameType = resolveGameType(client);
                int chosenPort = class_3521.method_15302();
                boolean ok = server.method_3763(gameType, /* cheatsAllowed */ false, chosenPort);
                if (!ok) {
                    DorneNo.LOGGER.warn("[DorneNo] Silent publishServer failed (port={})", chosenPort);
                    return;
                }
                port = server.method_3756();
                DorneNo.LOGGER.info("[DorneNo] Silently opened integrated server to LAN on port {}", port);
            } else {
                port = server.method_3756();
                if (port <= 0) {
                    DorneNo.LOGGER.warn("[DorneNo] LAN already published but port is unavailable.");
                    return;
                }
            }

            // Wait for the launcher to acknowledge the published port
            // before running the invite callback.
            String worldName = resolveWorldName(server);
            DorneNo.LOGGER.info("[DorneNo] Waiting for launcher /lan ACK on port {}…", port);
            LauncherIPC.sendLanPortToLauncher(port, worldName, () -> {
                if (afterLanReady != null) {
                    DorneNo.LOGGER.info("[DorneNo] Launcher ACK received — running invite callback.");
                    afterLanReady.run();
                }
            });
        });
    }

    /**
     * Level name of the currently hosted save, so the launcher can name
     * the game. Best-effort only — returns an empty string when it is
     * unavailable.
     */
    private static String resolveWorldName(class_1132 server) {
        try {
            String levelName = server.method_27728().method_150();
            if (levelName == null) return "";
            return levelName.trim();
        } catch (Throwable ignored) {
            return "";
        }
    }

    private static class_1934 resolveGameType(class_310 client) {
        // Reuse the game mode the local player is currently in, so a
        // creative save opens to creative peers instead of survival.
        class_636 gameMode = client.field_1761;
        if (gameMode != null) {
            class_1934 mode = gameMode.method_2920();
            if (mode != null) return mode;
        }
        return class_1934.field_9215;
    }
}
