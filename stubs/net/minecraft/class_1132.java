// Stand-in for Minecraft's IntegratedServer (class_1132), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.nio.file.Path;

/** The singleplayer server; opening it to LAN records the game mode, cheats and port. */
public class class_1132 extends net.minecraft.server.MinecraftServer {
    private class_1934 lanGameMode;
    private boolean lanCheats;

    public class_1132(Path saveDir, class_5219 saveProperties) {
        super(saveDir, saveProperties);
    }

    /** Opens to LAN on {@code port}; false when already open or the port is not valid. */
    public boolean method_3763(class_1934 gameMode, boolean cheatsAllowed, int port) {
        if (remote || port <= 0 || port > 65535) {
            return false;
        }
        this.lanGameMode = gameMode;
        this.lanCheats = cheatsAllowed;
        this.serverPort = port;
        this.remote = true;
        return true;
    }

    public class_1934 lanGameMode() {
        return lanGameMode;
    }

    public boolean lanCheats() {
        return lanCheats;
    }
}
