// Stand-in for Minecraft's ItemStack (class_1799), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An item, a count, a damage value and data components (starting with the item's own, e.g. food). */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(class_1802.AIR, 0);

    private final class_1792 item;
    private int count;
    private int damage;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(class_1792 item) {
        this(item, 1);
    }

    public class_1799(class_1792 item, int count) {
        this.item = item == null ? class_1802.AIR : item;
        this.count = count;
        // Only the food component is copied from the item, unlike the game, where a new stack
        // starts with all of its item's default components, so a lookup of any other component
        // type gives null here.
        if (this.item.food() != null) {
            components.put(class_9334.field_50075, this.item.food());
        }
    }

    public class_1799(class_2248 block) {
        this(block.asItem(), 1);
    }

    public boolean method_7960() {
        return item == class_1802.AIR || count <= 0;
    }

    public class_1792 method_7909() {
        return method_7960() ? class_1802.AIR : item;
    }

    public int method_7947() {
        return method_7960() ? 0 : count;
    }

    /** Same as {@link #method_7947}. */
    public int count() {
        return method_7947();
    }

    public void setCount(int count) {
        if (this != field_8037) {
            this.count = count;
        }
    }

    public boolean method_7963() {
        return !method_7960() && item.maxDamage() > 0;
    }

    public int method_7936() {
        return item.maxDamage();
    }

    public int method_7919() {
        return damage;
    }

    public void setDamage(int damage) {
        if (this != field_8037) {
            this.damage = Math.max(0, Math.min(damage, item.maxDamage()));
        }
    }

    public boolean method_31573(class_6862<class_1792> tag) {
        return item.isIn(tag);
    }

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<T> type) {
        return method_7960() ? null : (T) components.get(type);
    }

    public <T> void set(class_9331<T> type, T value) {
        if (this == field_8037) {
            return;
        }
        if (value == null) {
            components.remove(type);
        } else {
            components.put(type, value);
        }
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
