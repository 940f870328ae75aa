// Stand-in for Minecraft's LivingEntity (class_1309), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** A living entity: health, absorption, status effects and equipment as fields. */
public class class_1309 extends class_1297 {
    public float health = 20.0F;
    public float maxHealth = 20.0F;
    public float absorption;
    public boolean gliding;
    public class_1799 mainHand = class_1799.field_8037;
    public class_1799 offHand = class_1799.field_8037;
    public final Map<class_1304, class_1799> armor = new EnumMap<>(class_1304.class);
    private final Map<class_6880<class_1291>, class_1293> effects = new LinkedHashMap<>();

    public class_1309(class_1299 type, class_638 world) {
        super(type, world);
    }

    public float method_6032() {
        return health;
    }

    public float method_6063() {
        return maxHealth;
    }

    public float method_6067() {
        return absorption;
    }

    public boolean method_6128() {
        return gliding;
    }

    @Override
    public boolean method_5805() {
        return super.method_5805() && health > 0.0F;
    }

    public boolean method_29504() {
        return health <= 0.0F;
    }

    /** Adds the effect, replacing one of the same kind. */
    public void addStatusEffect(class_1293 effect) {
        // The new instance replaces any existing one outright, whereas Minecraft merges it into
        // the existing instance, keeping the higher amplifier or longer duration.
        effects.put(effect.method_5579(), effect);
    }

    public void removeStatusEffect(class_6880<class_1291> effect) {
        effects.remove(effect);
    }

    public Collection<class_1293> method_6026() {
        return new ArrayList<>(effects.values());
    }

    public boolean method_6059(class_6880<class_1291> effect) {
        return effects.containsKey(effect);
    }

    public class_1799 method_6047() {
        return mainHand;
    }

    public class_1799 method_6079() {
        return offHand;
    }

    public class_1799 method_6118(class_1304 slot) {
        return armor.getOrDefault(slot, class_1799.field_8037);
    }

    /** One tick passes: effects count down and run out. */
    @Override
    public void tick() {
        super.tick();
        for (Iterator<class_1293> it = effects.values().iterator(); it.hasNext(); ) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }
}
