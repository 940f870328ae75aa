// Stand-in for Minecraft's CameraRenderState (class_12075), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The camera as extracted for a frame. */
public class class_12075 {
    /** Camera position. */
    public class_243 field_63078;
    /** Whether the camera was set up this frame. */
    public boolean field_63079;
}
