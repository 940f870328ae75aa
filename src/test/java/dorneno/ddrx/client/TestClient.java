package dorneno.ddrx.client;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;

import standin.StandInClient;
import standin.StandInWorld;

/** The stand-in client, started once per test JVM with the mod's entrypoints, in a fresh game dir. */
public final class TestClient {
    private static class_310 client;

    private TestClient() {
    }

    public static synchronized class_310 get() {
        if (client == null) {
            try {
                Path dir = FabricLoader.getInstance().getGameDir();
                if (Files.exists(dir)) {
                    try (Stream<Path> walk = Files.walk(dir)) {
                        for (Path p : walk.sorted(Comparator.reverseOrder()).toList()) {
                            Files.delete(p);
                        }
                    }
                }
                System.setProperty("cloudClient.modIpcPort", String.valueOf(freePort()));
                noLauncher();
                client = StandInClient.start();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return client;
    }

    /** Points the launcher URLs at a free local port where nothing answers, unless a test set them. */
    public static void noLauncher() throws IOException {
        if (System.getProperty("cloudClient.launcherIpcBase") == null) {
            String base = "http://127.0.0.1:" + freePort();
            System.setProperty("cloudClient.launcherIpcBase", base);
            System.setProperty("cloudClient.lanIpcUrl", base + "/lan");
        }
    }

    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** Joins a fresh singleplayer world (leaving any world first) and runs a few ticks. */
    public static class_310 joinWorld() {
        class_310 mc = get();
        mc.disconnect();
        mc.joinWorld(StandInWorld.createServer(FabricLoader.getInstance().getGameDir().resolve("saves/Test"), "Test"), null);
        StandInClient.run(mc, 3);
        return mc;
    }

    /** Copies everything written to stderr (the mod's log) into the returned buffer from now on. */
    public static ByteArrayOutputStream teeStderr() {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
        return log;
    }

    /** The text of the client's last frame. */
    public static List<String> frameText() {
        return get().lastFrame.drawnText;
    }
}
