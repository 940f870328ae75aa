/*
 * Provides a client-only motion blur setting that draws nothing on the HUD and exposes only an
 * availability check and an intensity slider. The check decides, in order, whether a compatibility
 * layer reported a failure, whether a non-fallback layer supports the effect, and whether the
 * render backend probe rules it out. The slider's value is stored in the module config.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Environment(EnvType.CLIENT)
public final class MotionBlurModule extends OverlayModule {

    public MotionBlurModule() {
        super("motion_blur");
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.motion_blur.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.motion_blur.description");
    }

    @Override
    public ModuleAvailability availability() {
        // A reported failure takes priority over every other check, so its reason is what the user
        // sees even if the backend would support the effect.
        var fail = MotionBlurCompats.get().failureReason();
        if (fail != null) {
            return ModuleAvailability.unavailable(class_2561.method_43470("Motion Blur: " + fail));
        }
        // A fallback layer never counts as available here, even when it claims support; that case
        // goes on to the backend probe.
        if (!MotionBlurCompats.isUsingFallback() && MotionBlurCompats.get().isSupported()) {
            return ModuleAvailability.AVAILABLE;
        }
        if (!RenderBackendProbe.supportsMotionBlur()) {
            return ModuleAvailability.unavailable(RenderBackendProbe.unavailableReason());
        }
        // Reached when the backend supports the effect but no usable non-fallback layer does.
        return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
    }

    @Override
    public ModuleSize measure(class_327 f, ModuleConfig c) {
        // A zero size gives the module no layout footprint, in line with having no HUD surface.
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, ModuleConfig c) {
        // appearance effect, no HUD surface
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The slider runs from 0 to 100 in steps of 1, starts at the stored "intensity" value (50
        // if unset), and writes back the truncated int on change.
        host.addRow(new GlassSlider(host.rowX(), host.nextRowY(), host.rowWidth(), host.widgetHeight(),
            0.0, 100.0, 1.0, cfg.extraInt("intensity", 50),
            v -> class_2561.method_43469("dorneno.module.motion_blur.intensity", v.intValue()),
            v -> cfg.setExtra("intensity", (int) v)));
    }
}
