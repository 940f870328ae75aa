package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.fullscreen.FullscreenCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

/**
 * Setting-only module: when enabled, switches the window to borderless fullscreen once
 * the window is ready, and applies it again each time the module is re-enabled.
 */
@Environment(EnvType.CLIENT)
public final class AutoBorderlessFullscreenModule extends OverlayModule {
    /** Set once the game window exists; applying earlier has no effect. */
    private static boolean windowReady;

    private boolean appliedWhileEnabled;

    public AutoBorderlessFullscreenModule() {
        super("auto_borderless_fullscreen");
    }

    public static void markWindowReady() { windowReady = true; }

    @Override public boolean isHudElement() { return false; }

    @Override
    public class_2561 displayName() { return class_2561.method_43471("dorneno.module.auto_borderless_fullscreen.name"); }

    @Override
    public class_2561 description() { return class_2561.method_43471("dorneno.module.auto_borderless_fullscreen.description"); }

    @Override
    public ModuleAvailability availability() {
        if (!FullscreenCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig config) {
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig config) {
    }

    @Override
    public void tick() {
        if (!(config().enabled)) { appliedWhileEnabled = false; return; }
        // Wait for the window, then apply once per enable.
        if (windowReady && !appliedWhileEnabled) {
            applyIfEnabled();
        }
    }

    public void applyIfEnabled() {
        if (!(config().enabled) || !windowReady) {
            return;
        }
        if (!FullscreenCompats.get().isSupported()) {
            appliedWhileEnabled = false;
            return;
        }
        FullscreenManager mgr = FullscreenManager.get();
        // Leave fullscreen first, then switch to borderless so the mode is applied afresh.
        mgr.setFullscreenMode(FullscreenMode.OFF, false, true);
        mgr.setFullscreenMode(FullscreenMode.BORDERLESS, false, true);
        appliedWhileEnabled = true;
    }
}
