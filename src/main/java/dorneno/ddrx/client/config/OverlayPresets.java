package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/** Applies overlay style presets to HUD modules and marks the preset custom once styles diverge. */
@Environment(EnvType.CLIENT)
public final class OverlayPresets {

    private OverlayPresets() {}

    /** Applies a preset's style to all HUD overlay modules; CUSTOM changes nothing. */
    public static void apply(OverlayStylePreset preset) {
        RenderStyle style = preset.styleOrNull();
        if (style == null) return;
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (module.isHudElement()) {
                module.config().renderStyle = style;
            }
        }
    }

    /** Switches the preset to CUSTOM if any HUD module's style differs from the preset's style. */
    public static void markCustomIfMixed() {
        DorneNoConfig config = ConfigManager.get();
        if (config.overlayStylePreset == OverlayStylePreset.CUSTOM) return;
        RenderStyle expected = config.overlayStylePreset.styleOrNull();
        if (expected == null) return;
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.isHudElement()) continue;
            if (module.config().renderStyle != expected) {
                config.overlayStylePreset = OverlayStylePreset.CUSTOM;
                return;
            }
        }
    }

    /** Called when a single module's renderStyle changes. */
    public static void onModuleRenderStyleChanged(RenderStyle newStyle) {
        DorneNoConfig config = ConfigManager.get();
        RenderStyle expected = config.overlayStylePreset.styleOrNull();
        if (expected != null && newStyle != expected) {
            config.overlayStylePreset = OverlayStylePreset.CUSTOM;
        }
    }
}
