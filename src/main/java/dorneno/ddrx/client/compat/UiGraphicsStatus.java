/*
 * Decides which UI render style is actually used and explains why styled rendering is or isn't
 * available. Glass styles need both the advanced-styles setting and an active liquid-glass compat.
 * Without them, any non-PERFORMANCE request falls back to PERFORMANCE and cycle does nothing.
 */
package dorneno.ddrx.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompat;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.SurfaceDesign;
import dorneno.ddrx.client.config.DorneNoConfig;

@Environment(EnvType.CLIENT)
public final class UiGraphicsStatus {
    private UiGraphicsStatus() {
    }

    public static boolean glassAvailable() {
        return ConfigManager.get().advancedStylesEnabled && LiquidGlassCompats.get().isActive();
    }

    public static RenderStyle effective(RenderStyle requested) {
        // A null request, or any non-PERFORMANCE request while glass is unavailable, yields
        // PERFORMANCE; with glass available, a requested style passes through unchanged.
        return requested == null || (requested != RenderStyle.PERFORMANCE && !glassAvailable()) ? RenderStyle.PERFORMANCE : requested;
    }

    public static RenderStyle effectiveStyle() {
        DorneNoConfig cfg = ConfigManager.get();
        // Any surface design other than ROUNDED_PIXELS, after orDefault, forces PERFORMANCE
        // whatever style is stored.
        if (SurfaceDesign.orDefault(cfg.uiSurfaceDesign) != SurfaceDesign.ROUNDED_PIXELS) {
            return RenderStyle.PERFORMANCE;
        }
        return effective(cfg.uiRenderStyle);
    }

    public static void cycle(boolean backwards) {
        if (!glassAvailable()) return;
        RenderStyle current = effectiveStyle();
        // Steps from the effective style, not the stored one, and only assigns the in-memory
        // config field; nothing here saves it.
        ConfigManager.get().uiRenderStyle = backwards ? current.previous() : current.next();
    }

    public static class_2561 reason() {
        // Checks run in priority order: setting off, ready, backend lacking GPU glass, unsupported
        // compat version, recorded failure, and otherwise still checking.
        if (!ConfigManager.get().advancedStylesEnabled) return class_2561.method_43471("dorneno.graphics.disabled");
        if (glassAvailable()) return class_2561.method_43471("dorneno.graphics.ready");
        if (!RenderBackendProbe.supportsGpuGlass()) {
            return class_2561.method_43469("dorneno.graphics.backend", new Object[]{RenderBackendProbe.describe()});
        }
        LiquidGlassCompat glass = LiquidGlassCompats.get();
        if (!glass.isSupported()) return class_2561.method_43471("dorneno.graphics.version");
        if (!glass.failureDetail().isBlank()) return class_2561.method_43471("dorneno.graphics.failed");
        return class_2561.method_43471("dorneno.graphics.checking");
    }

    public static class_2561 details() {
        String detail = LiquidGlassCompats.get().failureDetail();
        return detail.isBlank() ? reason() : reason().method_27661().method_27693("\n").method_10852(class_2561.method_43470(detail));
    }
}
