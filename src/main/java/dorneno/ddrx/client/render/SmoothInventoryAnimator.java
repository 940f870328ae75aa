package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_332;
import net.minecraft.class_465;

import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;

/**
 * Smooth inventory: when an item moves from one slot to another between two frames, it flies
 * from the old slot to the new one for a short time while the destination slot hides it.
 * Active only while the custom GUI module is on with its smooth-inventory option.
 */
@Environment(EnvType.CLIENT)
public final class SmoothInventoryAnimator {

    private static final long FLIGHT_NANOS = 120_000_000L;

    private static class_465<?> screen;
    private static Map<class_1735, Object> lastItems = new HashMap<>();
    private static Map<class_1735, Integer> lastCounts = new HashMap<>();
    private static final List<Flight> FLIGHTS = new ArrayList<>();

    private SmoothInventoryAnimator() {
    }

    private record Flight(class_1735 to, class_1799 stack, int fromX, int fromY, long start) {
    }

    private static boolean enabled() {
        OverlayModule module = OverlayModuleRegistry.byId("custom_gui");
        return module != null && module.config().enabled && CustomGuiModule.smoothInventory(module.config());
    }

    /** Start of the slot pass: compares the slots with the last frame and starts flights for moved items. */
    public static void begin(class_465<?> current) {
        if (!enabled()) {
            reset(null);
            return;
        }
        if (current != screen) {
            reset(current);
        }
        List<class_1735> slots = current.method_17577().field_7761;
        Map<class_1735, Object> items = new HashMap<>();
        Map<class_1735, Integer> counts = new HashMap<>();
        for (class_1735 slot : slots) {
            class_1799 stack = slot.method_7677();
            items.put(slot, stack.method_7960() ? null : stack.method_7909());
            counts.put(slot, stack.method_7960() ? 0 : stack.method_7947());
        }
        if (!lastItems.isEmpty()) {
            for (class_1735 to : slots) {
                Object item = items.get(to);
                if (item == null || (item.equals(lastItems.get(to)) && counts.get(to) <= lastCounts.getOrDefault(to, 0))) {
                    continue;
                }
                for (class_1735 from : slots) {
                    if (from != to && item.equals(lastItems.get(from))
                            && (!item.equals(items.get(from)) || counts.get(from) < lastCounts.get(from))) {
                        FLIGHTS.add(new Flight(to, to.method_7677(), from.field_7873, from.field_7872, System.nanoTime()));
                        break;
                    }
                }
            }
        }
        lastItems = items;
        lastCounts = counts;
    }

    /** End of the slot pass: draws the flying items and drops the finished flights. */
    public static void endFrame(class_332 gfx, class_465<?> current) {
        long now = System.nanoTime();
        for (Iterator<Flight> it = FLIGHTS.iterator(); it.hasNext(); ) {
            Flight flight = it.next();
            float t = (now - flight.start) / (float) FLIGHT_NANOS;
            if (t >= 1f || current != screen) {
                it.remove();
                continue;
            }
            float eased = 1f - (1f - t) * (1f - t);
            int x = Math.round(flight.fromX + (flight.to.field_7873 - flight.fromX) * eased);
            int y = Math.round(flight.fromY + (flight.to.field_7872 - flight.fromY) * eased);
            gfx.method_51427(flight.stack, x, y);
        }
    }

    /** Whether {@code slot}'s item is drawn by a flight instead of the slot itself. */
    public static boolean shouldHide(class_1735 slot) {
        long now = System.nanoTime();
        for (Flight flight : FLIGHTS) {
            if (flight.to == slot && now - flight.start < FLIGHT_NANOS) {
                return true;
            }
        }
        return false;
    }

    private static void reset(class_465<?> current) {
        screen = current;
        lastItems = new HashMap<>();
        lastCounts = new HashMap<>();
        FLIGHTS.clear();
    }
}
