// Stand-in for Minecraft's Entity (class_1297), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.UUID;

/** An entity: type, world, position, rotation and a few flags, all plain fields. */
public class class_1297 {
    private final class_1299 type;
    public class_638 world;
    public UUID uuid = UUID.randomUUID();

    public double x;
    public double y;
    public double z;
    /** Position at the previous tick, for interpolation. */
    public double field_6038;
    public double lastRenderY;
    public double field_5989;
    public float yaw;
    public float pitch;
    public float lastYaw;
    public double eyeHeight;

    public class_1297 vehicle;
    public boolean removed;
    public boolean swimming;
    public boolean spectator;
    public boolean invisible;

    public class_1297(class_1299 type, class_638 world) {
        this.type = type;
        this.world = world;
    }

    /** Moves the entity; the previous-tick position stays where it was. */
    public void setPosition(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** Places the entity with no movement to interpolate. */
    public void teleport(double x, double y, double z) {
        setPosition(x, y, z);
        this.field_6038 = x;
        this.lastRenderY = y;
        this.field_5989 = z;
    }

    /** One tick passes: the current position and yaw become the previous ones. */
    public void tick() {
        this.field_6038 = x;
        this.lastRenderY = y;
        this.field_5989 = z;
        this.lastYaw = yaw;
    }

    public class_1299 method_5864() {
        return type;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public double method_23320() {
        return y + eyeHeight;
    }

    public class_243 method_33571() {
        return new class_243(x, method_23320(), z);
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31478() {
        return (int) Math.floor(y);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public float method_36454() {
        return yaw;
    }

    /** Yaw interpolated between the previous tick and now. */
    public float method_5705(float tickDelta) {
        return tickDelta == 1.0F ? yaw : lastYaw + tickDelta * (yaw - lastYaw);
    }

    public UUID method_5667() {
        return uuid;
    }

    public class_1297 method_5854() {
        return vehicle;
    }

    /** Whether the block at the entity's feet holds water. */
    public boolean method_5799() {
        return world != null && world.method_8320(method_24515()).method_26227().method_15767(class_3486.field_15517);
    }

    public boolean method_5681() {
        return swimming;
    }

    public boolean method_7325() {
        return spectator;
    }

    public boolean method_5756(class_1657 viewer) {
        return invisible;
    }

    public boolean method_5805() {
        return !removed;
    }

    public class_2561 method_5476() {
        return class_2561.method_43471(type.method_5882());
    }

    public String method_5820() {
        return uuid.toString();
    }
}
