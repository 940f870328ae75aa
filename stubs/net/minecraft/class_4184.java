// Stand-in for Minecraft's Camera (class_4184), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import org.joml.Quaternionf;

/** A camera with a position, yaw and pitch (degrees) and the rotation they give. */
public class class_4184 {
    private class_243 field_18712 = new class_243(0.0, 0.0, 0.0);
    private float yaw;
    private float pitch;
    private final Quaternionf rotation = new Quaternionf();

    public class_4184() {
        update(field_18712, 0.0F, 0.0F);
    }

    /** Moves and turns the camera; yaw 0 looks towards +Z, positive pitch looks down. */
    public void update(class_243 position, float yaw, float pitch) {
        this.field_18712 = position;
        this.yaw = yaw;
        this.pitch = pitch;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yaw), -(float) Math.toRadians(pitch), 0.0F);
    }

    public class_243 method_71156() {
        return field_18712;
    }

    public Quaternionf method_23767() {
        return rotation;
    }

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }
}
