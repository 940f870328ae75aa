// Stand-in for Fabric API's HudElementRegistry, not Fabric: an ordered list of HUD elements, vanilla ids as named slots.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class HudElementRegistry {
    private static final Map<class_2960, HudElement> ELEMENTS = new LinkedHashMap<>();

    static {
        for (class_2960 id : List.of(VanillaHudElements.CROSSHAIR, VanillaHudElements.STATUS_EFFECTS, VanillaHudElements.SCOREBOARD)) {
            ELEMENTS.put(id, new VanillaSlot(id));
        }
    }

    private HudElementRegistry() {
    }

    /** A vanilla slot: draws nothing, counts how often the frame rendered it. */
    public static final class VanillaSlot implements HudElement {
        public final class_2960 id;
        public int renders;

        VanillaSlot(class_2960 id) {
            this.id = id;
        }

        @Override
        public void render(class_332 context, class_9779 tickCounter) {
            renders++;
        }
    }

    public static void addLast(class_2960 id, HudElement element) {
        if (ELEMENTS.containsKey(id)) {
            throw new IllegalArgumentException("HUD element already registered: " + id);
        }
        ELEMENTS.put(id, element);
    }

    public static void replaceElement(class_2960 id, Function<HudElement, HudElement> replacer) {
        HudElement original = ELEMENTS.get(id);
        if (original == null) {
            throw new IllegalArgumentException("No HUD element " + id);
        }
        ELEMENTS.put(id, replacer.apply(original));
    }

    /** The element now registered under {@code id}. */
    public static HudElement get(class_2960 id) {
        return ELEMENTS.get(id);
    }

    /** Renders every element in its order (the host's frame). */
    public static void render(class_332 context, class_9779 tickCounter) {
        for (HudElement element : new ArrayList<>(ELEMENTS.values())) {
            element.render(context, tickCounter);
        }
    }
}
