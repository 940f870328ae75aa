// Stand-in for Minecraft's Block (class_2248), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A kind of block: its id, map colour, whether it is opaque, its fluid, and its one state. */
public class class_2248 {
    private final class_2960 id;
    private final class_3620 mapColor;
    private final boolean opaque;
    private final boolean air;
    private final class_3610 fluid;
    private final class_2680 defaultState;
    private class_1792 item;

    public class_2248(class_2960 id, class_3620 mapColor, boolean opaque, boolean air, class_3610 fluid) {
        this.id = id;
        this.mapColor = mapColor;
        this.opaque = opaque;
        this.air = air;
        this.fluid = fluid;
        this.defaultState = new class_2680(this);
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public class_5250 method_9518() {
        return class_2561.method_43471(translationKey());
    }

    public class_2960 id() {
        return id;
    }

    public String translationKey() {
        return "block." + id.toString().replace(':', '.');
    }

    public class_3620 mapColor() {
        return mapColor;
    }

    public boolean opaque() {
        return opaque;
    }

    public boolean isAir() {
        return air;
    }

    public class_3610 fluid() {
        return fluid;
    }

    /** The item of this block ({@code AIR} for air). */
    public synchronized class_1792 asItem() {
        if (air) {
            return class_1802.AIR;
        }
        if (item == null) {
            item = new class_1792(id, translationKey(), 0, null, java.util.Set.of());
        }
        return item;
    }

    @Override
    public String toString() {
        return "Block{" + id + "}";
    }
}
