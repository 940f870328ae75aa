// Stand-in for Minecraft's GameOptions (class_315), not the game: the options the mod reads and writes, saved to options.txt.
package net.minecraft;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class class_315 {
    /** Every key binding of the game, the mod's added by Fabric's KeyBindingHelper. */
    public final List<class_304> allKeys = new ArrayList<>();

    public final class_304 field_1894 = key("key.forward", 87);
    public final class_304 field_1881 = key("key.back", 83);
    public final class_304 field_1913 = key("key.left", 65);
    public final class_304 field_1849 = key("key.right", 68);
    public final class_304 field_1903 = key("key.jump", 32);
    public final class_304 field_1832 = key("key.sneak", 340);
    public final class_304 field_1867 = key("key.sprint", 341);
    public final class_304 field_1886 = mouse("key.attack", 0);
    public final class_304 field_1904 = mouse("key.use", 1);
    public final class_304 field_1831 = key("key.swapOffhand", 70);
    public final class_304 field_1835 = key("key.screenshot", 291);
    public final class_304 field_1824 = key("key.togglePerspective", 294);
    public final class_304 chatKey = key("key.chat", 84);
    public final class_304 commandKey = key("key.command", 47);

    public boolean field_1842;
    public String field_1883 = "en_us";

    private final class_7172<Boolean> fullscreen = new class_7172<>(false);
    private final class_7172<Integer> viewDistance = new class_7172<>(12);
    private final class_7172<Double> gamma = new class_7172<>(0.5);
    private final class_7172<Integer> fov = new class_7172<>(70);
    private final class_7172<Integer> maxFps = new class_7172<>(120);
    private final class_7172<Boolean> vsync = new class_7172<>(true);
    private class_5498 perspective = class_5498.field_26664;

    private class_304 key(String name, int code) {
        class_304 binding = new class_304(name, class_3675.class_307.field_1668, code, null);
        allKeys.add(binding);
        return binding;
    }

    private class_304 mouse(String name, int button) {
        class_304 binding = new class_304(name, class_3675.class_307.field_1672, button, null);
        allKeys.add(binding);
        return binding;
    }

    public class_7172<Boolean> method_42447() {
        return fullscreen;
    }

    public class_7172<Integer> method_42503() {
        return viewDistance;
    }

    public int method_38521() {
        // Not limited by a server's view distance here, unlike the game.
        return viewDistance.method_41753();
    }

    public class_7172<Double> method_42473() {
        return gamma;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }

    public class_7172<Integer> method_42524() {
        return maxFps;
    }

    public class_7172<Boolean> method_42433() {
        return vsync;
    }

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    /** Writes options.txt in the game directory. */
    public void method_1640() {
        // Only these five options are written here; the game also saves its other options and the
        // key bindings.
        String text = "lang:" + field_1883 + "\n"
                + "fullscreen:" + fullscreen.method_41753() + "\n"
                + "renderDistance:" + viewDistance.method_41753() + "\n"
                + "gamma:" + gamma.method_41753() + "\n"
                + "fov:" + fov.method_41753() + "\n";
        try {
            Files.createDirectories(FabricLoader.getInstance().getGameDir());
            Files.writeString(FabricLoader.getInstance().getGameDir().resolve("options.txt"), text);
        } catch (IOException e) {
            // Here a failed write throws; the game logs the failure and carries on.
            throw new java.io.UncheckedIOException(e);
        }
    }
}
