/*
 * Overlay style presets: every entry except CUSTOM maps to a RenderStyle and reuses its
 * translation key, while CUSTOM maps to no style and has its own key.
 */
package dorneno.ddrx.client.config;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum OverlayStylePreset {
    CUSTOM(null),
    PERFORMANCE(RenderStyle.PERFORMANCE),
    NORMAL(RenderStyle.NORMAL),
    EPIC(RenderStyle.EPIC);

    private final RenderStyle style;

    OverlayStylePreset(RenderStyle style) {
        this.style = style;
    }

    /**
     * This returns null for CUSTOM, so callers must check before using the style.
     */
    public RenderStyle styleOrNull() {
        return style;
    }

    public String translationKey() {
        return switch (this) {
            case CUSTOM -> "dorneno.settings.overlay_preset.custom";
            case PERFORMANCE -> RenderStyle.PERFORMANCE.translationKey();
            case NORMAL -> RenderStyle.NORMAL.translationKey();
            case EPIC -> RenderStyle.EPIC.translationKey();
        };
    }

    public OverlayStylePreset next() {
        OverlayStylePreset[] values = values();
        return values[(ordinal() + 1) % values.length];
    }

    public OverlayStylePreset previous() {
        OverlayStylePreset[] values = values();
        // Example: from CUSTOM (ordinal 0) of 4 values, (0+4-1)%4 = 3 gives EPIC.
        return values[(ordinal() + values.length - 1) % values.length];
    }
}
