// Stand-in for Minecraft's GameRenderer (class_757), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import dorneno.ddrx.client.mixin.GameRendererResourcePoolAccessor;

/** Holds the camera, the render-target pool and the FOV multipliers. */
public class class_757 implements GameRendererResourcePoolAccessor {
    private final class_9920 field_53066 = new class_9920();
    private final class_4184 camera = new class_4184();
    /** FOV multiplier. */
    private float field_4019 = 1.0F;
    /** Last frame's FOV multiplier. */
    private float field_3999 = 1.0F;

    public class_4184 method_19418() {
        return camera;
    }

    @Override
    public class_9920 dorneno$getResourcePool() {
        return field_53066;
    }
}
