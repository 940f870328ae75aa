/*
 * Starts a client connection to a host and port passed in from any thread. joinAsync hands the
 * work to the client's executor, joinOnClientThread builds the address and a server entry named
 * after the brand wordmark, and startConnecting opens the connection. If field_1687 is set, a
 * saving screen is shown and method_73360 is called before connecting.
 */
package dorneno.ddrx.client.cloudclient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_412;
import net.minecraft.class_424;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_639;
import net.minecraft.class_642;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;

/**
 * Connects the client to a server requested by CloudClient.
 */
@Environment(EnvType.CLIENT)
public final class JoinServerConnector {

    private JoinServerConnector() {
    }

    public static void joinAsync(String ip, int port) {
        class_310 client = class_310.method_1551();
        if (client == null) {
            DorneNo.LOGGER.warn("[DorneNo] Join requested but Minecraft client is not ready yet.");
            return;
        }

        // A null ip becomes an empty host, so a port of 25565 would give the address ":25565".
        String host = ip == null ? "" : ip.trim();
        client.execute(() -> joinOnClientThread(client, host, port));
    }

    private static void joinOnClientThread(class_310 client, String host, int port) {
        // For example, host "localhost" and port 25565 give "localhost:25565", which is both
        // parsed by method_2950 and stored in the server entry.
        String addressString = host + ":" + port;
        DorneNo.LOGGER.info("[DorneNo] CloudClient join → {}", addressString);

        class_639 address = class_639.method_2950(addressString);
        class_642 serverData = new class_642(
                Branding.wordmark() + " World",
                addressString,
                class_642.class_8678.field_45609
        );

        // When field_1687 is set, the saving screen and method_73360 come first, and connecting is
        // queued through execute again rather than run directly.
        if (client.field_1687 != null) {
            client.method_1507(new class_424(class_2561.method_43471("menu.savingLevel")));
            client.method_73360(class_2561.method_43471("multiplayer.status.quitting"));
            client.execute(() -> startConnecting(client, address, serverData));
            return;
        }

        startConnecting(client, address, serverData);
    }

    private static void startConnecting(class_310 client, class_639 address, class_642 serverData) {
        // The parent screen is field_1755 when set, otherwise a new class_442.
        class_412.method_36877(
                client.field_1755 != null ? client.field_1755 : (class_437) new class_442(),
                client,
                address,
                serverData,
                false,
                null
        );
    }
}
