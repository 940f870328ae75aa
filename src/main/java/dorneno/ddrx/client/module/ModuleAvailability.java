/*
 * Immutable result stating whether a module can be used and, when it cannot, a reason text; the
 * shared AVAILABLE instance carries class_2561.method_43473() as its reason.
 */
package dorneno.ddrx.client.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

@Environment(EnvType.CLIENT)
public final class ModuleAvailability {
    public static final ModuleAvailability AVAILABLE = new ModuleAvailability(true, class_2561.method_43473());

    private final boolean available;
    private final class_2561 reason;

    /**
     * Instances come only from AVAILABLE or unavailable(reason), so available is true only for the
     * shared constant.
     */
    private ModuleAvailability(boolean available, class_2561 reason) {
        this.available = available;
        this.reason = reason;
    }

    public static ModuleAvailability unavailable(class_2561 reason) {
        return new ModuleAvailability(false, reason);
    }

    public boolean isAvailable() {
        return this.available;
    }

    public class_2561 reason() {
        return this.reason;
    }
}
