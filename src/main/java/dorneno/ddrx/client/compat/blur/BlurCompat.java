package dorneno.ddrx.client.compat.blur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Draws the UI backdrop (blurred when supported). */
@Environment(EnvType.CLIENT)
public interface BlurCompat {

    void drawBackdrop(class_437 screen, class_332 gfx);
}
