// Stand-in for Minecraft's VertexConsumer (class_4588), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public interface class_4588 {
    class_4588 method_56824(class_4587.class_4665 pose, float x, float y, float z);

    class_4588 method_39415(int argb);

    class_4588 method_60831(class_4587.class_4665 pose, float x, float y, float z);

    /** Line width. */
    class_4588 method_75298(float width);
}
