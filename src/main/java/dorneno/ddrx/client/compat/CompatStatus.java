/*
 * Builds one player-facing compatibility notice from translated fragments for a degraded render
 * backend, GUI shader fallbacks and unavailable overlay modules. The probe, the blur and
 * liquid-glass compat layers, the config and the module registry are read again on every call, so
 * the notice follows current state. The first non-null notice is also written once to
 * DiagnosticsLog.
 */
package dorneno.ddrx.client.compat;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import dorneno.ddrx.client.compat.blur.BlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/**
 * One summary of everything that is degraded or disabled.
 * Each piece is a short fragment combined into a single notice.
 */
@Environment(EnvType.CLIENT)
public final class CompatStatus {
    /**
     * Set on the first non-null notice; later notices, even with different text, are not written
     * to DiagnosticsLog again.
     */
    private static boolean loggedNotice;

    private CompatStatus() {
    }

    /**
     * Builds the whole notice just to test it for null, so this call can also trigger the one-time
     * diagnostics entry.
     */
    public static boolean shouldWarnPlayer() {
        return buildNoticeText() != null;
    }

    /** Combined plain-text notice, or null when nothing is degraded. */
    public static String buildNoticeText() {
        List<String> segments = new ArrayList<>();

        if (RenderBackendProbe.isDegraded()) {
            segments.add(class_2561.method_43469("dorneno.pause.compat.render_backend", new Object[]{RenderBackendProbe.describe()}).getString());
        }
        if (hasGuiShaderFallback()) {
            segments.add(class_2561.method_43471("dorneno.pause.compat.gui_shader_fallback").getString());
        }
        List<String> modules = unavailableModuleNames();
        if (!modules.isEmpty()) {
            segments.add(class_2561.method_43469("dorneno.pause.compat.modules_deactivated", new Object[]{String.join(", ", modules)}).getString());
        }
        if (segments.isEmpty()) {
            return null;
        }
        // Fragments A and B become "A, B."; a single fragment just gains the period.
        String notice = String.join(", ", segments) + ".";
        if (!loggedNotice) {
            loggedNotice = true;
            DiagnosticsLog.note(notice);
        }
        return notice;
    }

    public static boolean hasGuiShaderFallback() {
        DorneNoConfig cfg = ConfigManager.get();
        if (cfg.blurEnabled && (BlurCompats.isUsingFallback() || !RenderBackendProbe.supportsScreenBlur())) {
            return true;
        }
        // Second case: styled UI is requested (advanced styles on and a style other than
        // PERFORMANCE) while liquid glass is not active.
        return cfg.advancedStylesEnabled && cfg.uiRenderStyle != RenderStyle.PERFORMANCE
                && !LiquidGlassCompats.get().isActive();
    }

    private static List<String> unavailableModuleNames() {
        // Calls init before reading all() on every call; the names keep the registry's iteration
        // order.
        OverlayModuleRegistry.init();
        List<String> names = new ArrayList<>();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.availability().isAvailable()) {
                names.add(module.displayName().getString());
            }
        }
        return names;
    }
}
