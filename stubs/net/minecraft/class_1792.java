// Stand-in for Minecraft's Item (class_1792), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.Set;

/** A kind of item: id, translation key, max damage (0 = not damageable), food (or null) and its tags. */
public class class_1792 {
    private final class_2960 id;
    private final String translationKey;
    private final int maxDamage;
    private final class_4174 food;
    private final Set<class_6862<class_1792>> tags;

    public class_1792(class_2960 id, String translationKey, int maxDamage, class_4174 food, Set<class_6862<class_1792>> tags) {
        this.id = id;
        this.translationKey = translationKey;
        this.maxDamage = maxDamage;
        this.food = food;
        this.tags = Set.copyOf(tags);
    }

    /** A plain {@code minecraft:} item. */
    public class_1792(String path, int maxDamage, class_4174 food, Set<class_6862<class_1792>> tags) {
        this(class_2960.method_60655("minecraft", path), "item.minecraft." + path, maxDamage, food, tags);
    }

    public String method_7876() {
        return translationKey;
    }

    public class_2960 id() {
        return id;
    }

    public int maxDamage() {
        return maxDamage;
    }

    public class_4174 food() {
        return food;
    }

    public boolean isIn(class_6862<class_1792> tag) {
        return tags.contains(tag);
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
