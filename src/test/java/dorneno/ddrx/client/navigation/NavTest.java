package dorneno.ddrx.client.navigation;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1132;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_638;
import net.minecraft.class_642;

import dorneno.ddrx.client.TestClient;

import standin.StandInClient;
import standin.StandInInput;
import standin.StandInWorld;
import standin.StandInWorldFrame;

/** Test helpers for the waypoint and navigation tests: widgets, blocks and the world frame's vertices. */
public final class NavTest {
    private NavTest() {
    }

    /** Leaves any world, then joins the singleplayer world saved under {@code saves/<name>}. */
    /** A waypoint at (x, 64, z). */
    public static Waypoint point(String name, double x, double z) {
        Waypoint w = new Waypoint();
        w.name = name;
        w.x = x;
        w.y = 64;
        w.z = z;
        return w;
    }

    /**
     * The save folder is resolved against the game directory, so the same name always reaches the
     * same world and the same waypoint file.
     */
    public static class_310 joinSave(String name) {
        return join(StandInWorld.createServer(FabricLoader.getInstance().getGameDir().resolve("saves/" + name), name), null);
    }

    public static class_310 joinServer(String address) {
        // Joins by address with no local server.
        return join(null, new class_642("Server", address, class_642.class_8678.field_45609));
    }

    private static class_310 join(class_1132 server, class_642 entry) {
        class_310 mc = TestClient.get();
        // Disconnecting and ticking once lets the previous world end before the join. The two
        // ticks afterwards let the join settle.
        mc.disconnect();
        StandInClient.run(mc, 1);
        mc.joinWorld(server, entry);
        StandInClient.run(mc, 2);
        return mc;
    }

    /** The open screen's widgets of a type, in the order the screen added them. */
    public static <T> List<T> widgets(Class<T> type) {
        return class_310.method_1551().field_1755.method_25396().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The open screen's widget whose message reads {@code label}. */
    public static class_339 button(String label) {
        // Matches the whole message text exactly, and the first match wins. No match fails the
        // test and names the label.
        return widgets(class_339.class).stream().filter(w -> w.method_25369().getString().equals(label)).findFirst()
                .orElseThrow(() -> new AssertionError("no button " + label));
    }

    public static void click(class_339 widget) {
        // Each coordinate is offset by half the widget's extent, so the click lands at its centre.
        // The tick afterwards lets the click take effect.
        StandInInput.click(widget.method_46426() + widget.method_25368() / 2.0, widget.method_46427() + widget.method_25364() / 2.0);
        StandInClient.run(class_310.method_1551(), 1);
    }

    /** Clicks into a text field, erases its text and types {@code text}. */
    public static void retype(class_342 field, String text) {
        click(field);
        StandInInput.tap(0xff57); // End
        // One backspace for each character of the current text, starting from the end. An empty
        // field needs none.
        for (int i = field.method_1882().length(); i > 0; i--) {
            StandInInput.tap(StandInInput.Keysym.BACKSPACE);
        }
        StandInInput.type(text);
    }

    /** Runs ticks and frames for {@code millis} of wall time, so that screen animations finish. */
    public static void runFor(long millis) {
        // Uses a wall-clock deadline because the animations run on time, not on ticks. A millis of
        // 0 or less runs nothing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            StandInClient.run(class_310.method_1551(), 1);
            try {
                // The pause lets wall time pass between frames. An interrupt is kept set on the
                // thread rather than dropped.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Both corners are included, so each low coordinate must not exceed its high one or nothing is
     * set. For example, 10,64,-20 to 10,66,20 sets 1 × 3 × 41 = 123 blocks.
     */
    public static void fill(class_638 world, int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    world.setBlockState(new class_2338(x, y, z), state);
                }
            }
        }
    }

    /** The colours of the vertices the last world frame's submissions emit. */
    public static List<Integer> vertexColors() {
        List<Integer> colors = new ArrayList<>();
        // The buffer records only the argument of method_39415 and returns itself from every call.
        // The list therefore holds one colour per such call, in emission order.
        class_4588 buffer = new class_4588() {
            @Override
            public class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }

            @Override
            public class_4588 method_39415(int argb) {
                colors.add(argb);
                return this;
            }

            @Override
            public class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z) {
                return this;
            }

            @Override
            public class_4588 method_75298(float width) {
                return this;
            }
        };
        // Replays each submission of the last world frame into the recording buffer, using that
        // submission's own matrices.
        for (StandInWorldFrame.Submission s : class_310.method_1551().lastWorldFrame.submissions) {
            s.renderer().render(s.matrices().method_23760(), buffer);
        }
        return colors;
    }
}
