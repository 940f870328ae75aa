/*
 * True only when all five checks on the class_310 instance pass.
 */
package dorneno.ddrx.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public final class InGameHudVisibility {

    private InGameHudVisibility() {
    }

    public static boolean shouldRender(class_310 mc) {
        // The && chain short-circuits, so a null field_1724 or field_1687 returns false before the
        // remaining checks run.
        return mc.field_1724 != null
            && mc.field_1687 != null
            && !mc.field_1690.field_1842
            && mc.field_1755 == null
            && mc.method_18506() == null;
    }
}
