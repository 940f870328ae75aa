/*
 * Counts left and right mouse clicks made within the last second and draws them as a colored "L: n
 * R: m" label. On each render call, the code first polls the raw button state and stores a
 * timestamp for each press that was up on the previous poll. It then drops timestamps older than
 * the window, so each queue's size is the count shown. Polling happens only during render, so a
 * press and release that both fall between two frames is never seen.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

/**
 * Shows left/right clicks-per-second by sampling raw GLFW mouse state.
 * Suppressed while a screen is open.
 */
@Environment(EnvType.CLIENT)
public final class CPSModule extends OverlayModule {
    /**
     * A timestamp is kept while now minus it is at most this many milliseconds, so one exactly
     * 1000 ms old still counts.
     */
    private static final long WINDOW_MS = 1000L;

    /**
     * Press times in epoch milliseconds, oldest first: pollMouseState appends at the tail and
     * prune removes from the head, which keeps each queue in time order.
     */
    private final Deque<Long> leftClicks = new ArrayDeque<>();
    private final Deque<Long> rightClicks = new ArrayDeque<>();
    /**
     * Button state from the previous poll; only a false-to-true change adds a click, so holding a
     * button counts once.
     */
    private boolean prevLeft = false;
    private boolean prevRight = false;

    public CPSModule() {
        super("cps");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.cps.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.cps.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("label", class_2561.method_43471("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", class_2561.method_43471("dorneno.color.value"), 0xFF7EB8FF));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig config) {
        // Width is measured on a two-digit template, so the box does not change size while counts
        // stay below 100.
        return new ModuleSize(font.method_1727("L: 00  R: 00"), 9);
    }

    @Override
    public void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig config) {
        // Polling runs before pruning, so a press made this frame is already in the count drawn
        // below.
        pollMouseState();
        long now = System.currentTimeMillis();
        // With now = 5000, a timestamp of 3999 is removed (1001 > 1000) while 4000 stays.
        prune(leftClicks, now);
        prune(rightClicks, System.currentTimeMillis());

        class_2583 style = DorneNoFonts.moduleTextStyle();
        int labelColor = config.textColor("label", 0xFFAFAFAF);
        int valueColor = config.textColor("value", 0xFF7EB8FF);
        class_5250 text = class_2561.method_43470("L: ").method_10862(style.method_36139(labelColor))
                .method_10852(class_2561.method_43470(String.valueOf(leftClicks.size())).method_10862(style.method_36139(valueColor)))
                .method_10852(class_2561.method_43470("  R: ").method_10862(style.method_36139(labelColor)))
                .method_10852(class_2561.method_43470(String.valueOf(rightClicks.size())).method_10862(style.method_36139(valueColor)));
        OverlayText.draw(graphics, font, text, x, y, 0xFFFFFFFF, config);
    }

    private void pollMouseState() {
        class_310 mc = class_310.method_1551();
        // Clicks made while a screen is open are not counted.
        if (mc.field_1755 != null) {
            // Clearing the flags means a button still held when the screen closes is counted as a
            // new press on the next poll.
            prevLeft = false;
            prevRight = false;
            return;
        }
        long window = mc.method_22683().method_4490();
        boolean left = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS;
        boolean right = GLFW.glfwGetMouseButton(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT) == GLFW.GLFW_PRESS;
        long now = System.currentTimeMillis();
        if (left && !prevLeft) leftClicks.addLast(now);
        if (right && !prevRight) rightClicks.addLast(now);
        prevLeft = left;
        prevRight = right;
    }

    private static void prune(Deque<Long> queue, long now) {
        // Stopping at the first young entry is enough because entries are in time order.
        while (!queue.isEmpty() && now - queue.peekFirst() > WINDOW_MS) {
            queue.pollFirst();
        }
    }
}
