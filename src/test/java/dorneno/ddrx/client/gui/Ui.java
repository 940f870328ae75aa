package dorneno.ddrx.client.gui;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_437;

import dorneno.ddrx.client.TestClient;
import standin.StandInClient;
import standin.StandInInput;

/** The screen tests' player: input through StandInInput, then frames until the screens' animations settle. */
public final class Ui {
    private Ui() {
    }

    public static class_310 mc() {
        return TestClient.get();
    }

    /** Runs ticks and frames for 400 ms, long enough for any open, close or popup animation. */
    public static void settle() {
        // Wall-clock based: the number of frames run varies with machine speed, but 400 ms always
        // passes.
        long end = System.currentTimeMillis() + 400;
        while (System.currentTimeMillis() < end) {
            StandInClient.run(mc(), 1);
        }
    }

    /**
     * Each helper settles after its input, so the next assertion sees the finished screen rather
     * than one mid-animation.
     */
    public static void open(class_437 screen) {
        mc().method_1507(screen);
        settle();
    }

    public static void click(double x, double y) {
        StandInInput.click(x, y);
        settle();
    }

    public static void tap(int keysym) {
        StandInInput.tap(keysym);
        settle();
    }

    public static class_437 screen() {
        return mc().field_1755;
    }

    public static List<String> text() {
        return TestClient.frameText();
    }

    /** The config file as saved on disk. */
    public static JsonObject saved() {
        // Read fresh from disk on every call. It shows only what a save has written, not the live
        // config.
        try {
            return JsonParser.parseString(Files.readString(FabricLoader.getInstance().getConfigDir()
                    .resolve("dorneno").resolve("dorneno.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static JsonObject savedModule(String id) {
        return saved().getAsJsonObject("modules").getAsJsonObject(id);
    }
}
