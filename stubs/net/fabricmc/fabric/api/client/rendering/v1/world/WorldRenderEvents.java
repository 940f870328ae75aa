// Stand-in for Fabric API's WorldRenderEvents, not Fabric.
package net.fabricmc.fabric.api.client.rendering.v1.world;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_12074;

public final class WorldRenderEvents {
    public static final Event<EndExtraction> END_EXTRACTION = Event.create(listeners -> context -> {
        for (EndExtraction listener : listeners) {
            listener.endExtraction(context);
        }
    });

    public static final Event<BeforeEntities> BEFORE_ENTITIES = Event.create(listeners -> context -> {
        for (BeforeEntities listener : listeners) {
            listener.beforeEntities(context);
        }
    });

    /** Listeners run in order until one returns false (it drew the outline itself); true lets vanilla draw. */
    public static final Event<BeforeBlockOutline> BEFORE_BLOCK_OUTLINE = Event.create(listeners -> (context, outline) -> {
        for (BeforeBlockOutline listener : listeners) {
            if (!listener.beforeBlockOutline(context, outline)) {
                return false;
            }
        }
        return true;
    });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface EndExtraction {
        void endExtraction(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeEntities {
        void beforeEntities(WorldRenderContext context);
    }

    @FunctionalInterface
    public interface BeforeBlockOutline {
        boolean beforeBlockOutline(WorldRenderContext context, class_12074 outline);
    }
}
