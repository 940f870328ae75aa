package dorneno.ddrx.client.cloudclient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** World display name plus a server flag. */
@Environment(EnvType.CLIENT)
public final class WorldTitlePayload {
    public String WorldTitle;
    public boolean Server;

    /** Creates an empty payload. */
    public WorldTitlePayload() {
        this.WorldTitle = "";
        this.Server = false;
    }

    public WorldTitlePayload(String worldTitle, boolean server) {
        this.WorldTitle = worldTitle != null ? worldTitle : "";
        this.Server = server;
    }
}
