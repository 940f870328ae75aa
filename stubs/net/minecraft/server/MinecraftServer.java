// Stand-in for Minecraft's MinecraftServer, not the game: lets DorneNo run without Minecraft.
package net.minecraft.server;

import java.nio.file.Path;

import net.minecraft.class_5218;
import net.minecraft.class_5219;

/** A server: its save directory, save properties, and the port it is open on (-1 until open). */
public abstract class MinecraftServer {
    private final Path saveDir;
    private final class_5219 saveProperties;
    protected int serverPort = -1;
    protected boolean remote;

    protected MinecraftServer(Path saveDir, class_5219 saveProperties) {
        this.saveDir = saveDir;
        this.saveProperties = saveProperties;
    }

    public class_5219 method_27728() {
        return saveProperties;
    }

    public Path method_27050(class_5218 path) {
        return saveDir.resolve(path.relativePath()).normalize();
    }

    public int method_3756() {
        return serverPort;
    }

    /** Whether other players can join (open to LAN). */
    public boolean method_3860() {
        return remote;
    }
}
