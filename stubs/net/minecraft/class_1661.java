// Stand-in for Minecraft's PlayerInventory (class_1661), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Arrays;

/**
 * 36 main slots (0-8 the hotbar, {@link #selectedSlot} the one in hand), then the player's
 * armour (36 feet, 37 legs, 38 chest, 39 head) and off hand (40).
 */
public class class_1661 {
    public static final int MAIN_SIZE = 36;

    private final class_1657 player;
    private final class_1799[] main = new class_1799[MAIN_SIZE];
    public int selectedSlot;

    public class_1661(class_1657 player) {
        this.player = player;
        Arrays.fill(main, class_1799.field_8037);
    }

    public int method_5439() {
        return MAIN_SIZE + class_1304.values().length + 1;
    }

    public class_1799 method_5438(int slot) {
        if (slot >= 0 && slot < MAIN_SIZE) {
            return main[slot];
        }
        int equipment = slot - MAIN_SIZE;
        if (equipment >= 0 && equipment < class_1304.values().length) {
            return player.method_6118(class_1304.values()[equipment]);
        }
        if (equipment == class_1304.values().length) {
            return player.method_6079();
        }
        return class_1799.field_8037;
    }

    public void setStack(int slot, class_1799 stack) {
        class_1799 value = stack == null ? class_1799.field_8037 : stack;
        if (slot >= 0 && slot < MAIN_SIZE) {
            main[slot] = value;
            return;
        }
        int equipment = slot - MAIN_SIZE;
        if (equipment >= 0 && equipment < class_1304.values().length) {
            player.armor.put(class_1304.values()[equipment], value);
        } else if (equipment == class_1304.values().length) {
            player.offHand = value;
        }
    }

    public class_1799 getSelectedStack() {
        return selectedSlot >= 0 && selectedSlot < 9 ? main[selectedSlot] : class_1799.field_8037;
    }

    /** Whether any slot holds an item with {@code tag}. */
    public boolean method_7382(class_6862<class_1792> tag) {
        for (int i = 0; i < method_5439(); i++) {
            class_1799 stack = method_5438(i);
            if (!stack.method_7960() && stack.method_31573(tag)) {
                return true;
            }
        }
        return false;
    }
}
