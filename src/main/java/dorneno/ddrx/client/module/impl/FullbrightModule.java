/*
 * Overrides the game's gamma instead of drawing: it is not a HUD element, measures 0×0 and renders
 * nothing. Each tick reads the stored "brightness" percentage, clamps it to 100–1500 and hands it
 * to GammaCompats as a multiplier. When the module is disabled or gamma is unsupported, the tick
 * clears the override. The settings slider edits the same "brightness" value.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.gamma.GammaCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Environment(EnvType.CLIENT)
public final class FullbrightModule extends OverlayModule {
    /**
     * Brightness values are percentages, so the default of 400 becomes an override of 4.0 in tick.
     */
    public static final int DEFAULT_BRIGHTNESS = 400;
    public static final int MIN_BRIGHTNESS = 100;
    public static final int MAX_BRIGHTNESS = 1500;

    public FullbrightModule() {
        super("fullbright");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.fullbright.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.fullbright.description");
    }

    @Override
    public ModuleAvailability availability() {
        if (!GammaCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(
                    class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
    }

    @Override
    public void tick() {
        ModuleConfig cfg = config();
        // The override is cleared with null on every tick while the module is off, so switching it
        // off restores normal gamma by the next tick.
        if (!cfg.enabled || !GammaCompats.get().isSupported()) {
            GammaCompats.get().setOverride(null);
            return;
        }
        // A stored 1600 clamps to 1500 and sets 15.0. A missing value falls back to 400 and sets
        // 4.0.
        int percent = clampBrightness(cfg.extraInt("brightness", DEFAULT_BRIGHTNESS));
        GammaCompats.get().setOverride(percent / 100.0);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The slider runs from 100 to 1500 in steps of 50. Its start value is clamped, so an
        // out-of-range stored value shows at the nearer end. The change callback stores the slider
        // value truncated to an int.
        host.addRow(new GlassSlider(
                host.rowX(),
                host.nextRowY(),
                host.rowWidth(),
                host.widgetHeight(),
                MIN_BRIGHTNESS,
                MAX_BRIGHTNESS,
                50,
                clampBrightness(cfg.extraInt("brightness", DEFAULT_BRIGHTNESS)),
                v -> class_2561.method_43469("dorneno.module.fullbright.brightness", v.intValue()),
                v -> cfg.setExtra("brightness", (int) v)));
    }

    private static int clampBrightness(int percent) {
        return Math.max(MIN_BRIGHTNESS, Math.min(MAX_BRIGHTNESS, percent));
    }
}
