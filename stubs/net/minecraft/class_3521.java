// Stand-in for Minecraft's NetworkUtils (class_3521), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.io.IOException;
import java.net.ServerSocket;

public final class class_3521 {
    private class_3521() {
    }

    /** A free local port, asked of the operating system; 25564 if none can be had. */
    public static int method_15302() {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            return 25564;
        }
    }
}
