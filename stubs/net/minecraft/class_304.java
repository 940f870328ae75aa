// Stand-in for Minecraft's KeyBinding (class_304), not the game: a named binding that the host presses and the mod consumes.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import dorneno.ddrx.client.mixin.accessor.KeyMappingAccessor;

public class class_304 implements KeyMappingAccessor {
    private static final List<class_304> ALL = new ArrayList<>();

    private final class_3675.class_306 defaultKey;
    private class_3675.class_306 field_1655;
    private boolean pressed;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.defaultKey = new class_3675.class_306(type, code);
        this.field_1655 = defaultKey;
        ALL.add(this);
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }

    /** A press of {@code key}: counts one press for every binding bound to it. */
    public static void method_1420(class_3675.class_306 key) {
        for (class_304 binding : ALL) {
            if (binding.field_1655.equals(key)) {
                binding.timesPressed++;
            }
        }
    }

    /** Holds or releases {@code key} for every binding bound to it (the host's keyboard). */
    public static void setKeyPressed(class_3675.class_306 key, boolean down) {
        for (class_304 binding : ALL) {
            if (binding.field_1655.equals(key)) {
                binding.method_23481(down);
            }
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public boolean method_1434() {
        return pressed;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    public class_3675.class_306 method_1429() {
        return defaultKey;
    }

    @Override
    public class_3675.class_306 dorneno$getBoundKey() {
        return field_1655;
    }
}
