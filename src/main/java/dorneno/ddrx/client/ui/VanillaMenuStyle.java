package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_4667;
import net.minecraft.class_5375;
import net.minecraft.class_8219;

import dorneno.ddrx.client.config.ConfigManager;

/** Decides whether DorneNo restyles the vanilla pause and options screens. */
@Environment(EnvType.CLIENT)
public final class VanillaMenuStyle {

    private VanillaMenuStyle() {
    }

    /** Whether DorneNo styling is used instead of the classic pause screen. */
    public static boolean enabled() {
        return !ConfigManager.get().useClassicPauseScreen;
    }

    /** Whether the screen is a vanilla options hub or sub-screen that DorneNo restyles. */
    public static boolean isHubOrSubmenu(class_437 screen) {
        if (screen == null || screen instanceof DorneNoScreen) {
            return false;
        }
        return screen instanceof class_429
                || screen instanceof class_4667
                || screen instanceof class_5375
                || screen instanceof class_8219;
    }

    /** Whether the current screen's widgets should be restyled. */
    public static boolean shouldRestyleWidgets() {
        if (!enabled()) {
            return false;
        }
        class_310 mc = class_310.method_1551();
        if (mc == null) {
            return false;
        }
        class_437 screen = mc.field_1755;
        return screen instanceof class_433 || isHubOrSubmenu(screen);
    }
}
