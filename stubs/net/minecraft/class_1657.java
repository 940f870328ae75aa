// Stand-in for Minecraft's PlayerEntity (class_1657), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.authlib.GameProfile;

/** A player: profile, inventory (its selected slot is the main hand), hunger, abilities and reach. */
public class class_1657 extends class_1309 {
    public static final class_1299 TYPE = new class_1299("player");

    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1702 hungerManager = new class_1702();
    private final class_1656 abilities = new class_1656();
    /**
     * Plain fields here; in Minecraft these reaches are attribute values (4.5 and 3.0 by default)
     * that modifiers can change.
     */
    public double blockInteractionRange = 4.5;
    public double entityInteractionRange = 3.0;

    public class_1657(class_638 world, GameProfile profile) {
        super(TYPE, world);
        this.profile = profile;
        this.uuid = profile.id();
        this.eyeHeight = 1.62;
        this.inventory = new class_1661(this);
    }

    public GameProfile method_7334() {
        return profile;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1702 method_7344() {
        return hungerManager;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public double method_55754() {
        return blockInteractionRange;
    }

    public double method_55755() {
        return entityInteractionRange;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.getSelectedStack();
    }

    @Override
    public class_2561 method_5476() {
        return class_2561.method_43470(profile.name());
    }

    @Override
    public String method_5820() {
        return profile.name();
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }
}
