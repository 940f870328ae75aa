package dorneno.ddrx.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;

/** Client-only notices (never sent to the server). */
@Environment(EnvType.CLIENT)
public final class LocalMessages {
    private LocalMessages() {
    }

    /** Shown only on this client — never via server chat. */
    public static void show(class_2561 text, boolean overlay) {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 != null) {
            mc.field_1724.method_7353(text, overlay);
        }
    }
}
