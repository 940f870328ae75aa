// Stand-in for Fabric API's WorldRenderContext, not Fabric.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

/** What a world-render event listener gets: the frame's matrices, buffers, command queue and world state. */
public interface WorldRenderContext {
    class_4587 matrices();

    class_4597 consumers();

    class_11659 commandQueue();

    class_11658 worldState();
}
