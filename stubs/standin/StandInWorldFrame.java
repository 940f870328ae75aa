// The stand-in host's world frame, not Minecraft or Fabric: fires Fabric's world render events with a plain context.
package standin;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11658;
import net.minecraft.class_11659;
import net.minecraft.class_12249;
import net.minecraft.class_243;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_746;

/**
 * One world frame: the camera at the player's eyes, END_EXTRACTION then BEFORE_ENTITIES. Nothing is
 * drawn; what listeners submit to the command queue is kept in {@link #submissions}.
 */
public final class StandInWorldFrame implements WorldRenderContext, class_11659 {
    /** One submission to the command queue: its matrices, layer and vertex emitter. */
    public record Submission(class_4587 matrices, class_12249 layer, class_11660 renderer) {
    }

    public final List<Submission> submissions = new ArrayList<>();
    private final class_4587 matrices = new class_4587();
    private final class_11658 worldState = new class_11658();

    public StandInWorldFrame(class_746 camera) {
        worldState.field_63082.field_63078 = new class_243(camera.method_23317(), camera.method_23320(), camera.method_23321());
        worldState.field_63082.field_63079 = true;
    }

    public void render() {
        WorldRenderEvents.END_EXTRACTION.invoker().endExtraction(this);
        WorldRenderEvents.BEFORE_ENTITIES.invoker().beforeEntities(this);
    }

    @Override
    public void method_73483(class_4587 matrices, class_12249 layer, class_11660 renderer) {
        submissions.add(new Submission(matrices, layer, renderer));
    }

    @Override
    public class_4587 matrices() {
        return matrices;
    }

    /** No vertex buffers yet. */
    @Override
    public class_4597 consumers() {
        return null;
    }

    @Override
    public class_11659 commandQueue() {
        return this;
    }

    @Override
    public class_11658 worldState() {
        return worldState;
    }
}
