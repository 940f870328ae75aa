/*
 * Controls the camera perspective on newer clients by reading the current class_5498 value with
 * method_31044 and storing a new one with method_31043 on the client options. Each call looks up
 * the options object again through options(). cyclePerspective steps through field_26664,
 * field_26665 and field_26666, then wraps back to the first.
 */
package dorneno.ddrx.client.compat.perspective;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_5498;

/**
 * Modern perspective control (class_5498 enum).
 * Accesses MinecraftClient.getInstance().options.getPerspective().
 */
@Environment(EnvType.CLIENT)
public final class PerspectiveCompatModern implements PerspectiveCompat {

    @Override
    public boolean isFirstPerson() {
        // First person is decided by method_31034 on the current value rather than by comparing it
        // with field_26664.
        return options().method_31044().method_31034();
    }

    @Override
    public void setFirstPerson() {
        options().method_31043(class_5498.field_26664);
    }

    @Override
    public void setThirdPersonBack() {
        options().method_31043(class_5498.field_26665);
    }

    @Override
    public void setThirdPersonFront() {
        options().method_31043(class_5498.field_26666);
    }

    @Override
    public boolean isThirdPersonBack() {
        return options().method_31044() == class_5498.field_26665;
    }

    @Override
    public boolean isThirdPersonFront() {
        return options().method_31044() == class_5498.field_26666;
    }

    @Override
    public void cyclePerspective() {
        class_5498 next = switch (options().method_31044()) {
            case field_26664 -> class_5498.field_26665;
            case field_26665 -> class_5498.field_26666;
            // Covers field_26666 and any other constant, all of which return to field_26664.
            default -> class_5498.field_26664;
        };
        options().method_31043(next);
    }

    private static class_315 options() {
        return class_310.method_1551().field_1690;
    }
}
