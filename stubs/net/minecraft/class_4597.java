// Stand-in for Minecraft's VertexConsumerProvider (class_4597), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public interface class_4597 {
    class_4588 method_73477(class_12249 layer);
}
