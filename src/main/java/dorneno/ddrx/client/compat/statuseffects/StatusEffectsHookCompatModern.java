/*
 * Replaces the vanilla status-effects HUD element with a wrapper that draws nothing while the
 * "effects" overlay module is enabled and available, and otherwise calls the original renderer.
 * The constructor throws IllegalStateException when the Fabric HUD registry class cannot be
 * loaded. isSupported reports true only after install has run, and later install calls do nothing.
 */
package dorneno.ddrx.client.compat.statuseffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

/**
 * Replaces the vanilla status-effects HUD element through HudElementRegistry;
 * the vanilla element is skipped while the DorneNo effects module is enabled and available.
 */
@Environment(EnvType.CLIENT)
public final class StatusEffectsHookCompatModern implements StatusEffectsHookCompat {

    /**
     * The field is static and volatile, so every instance and thread sees the hook as installed
     * once install sets it.
     */
    private static volatile boolean installed;

    public StatusEffectsHookCompatModern() {
        try {
            // Loading the class by name makes a missing registry fail here with a clear exception
            // instead of at link time inside install.
            Class.forName("net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("HudElementRegistry not present on this game version", e);
        }
    }

    @Override
    public boolean isSupported() {
        return installed;
    }

    @Override
    public void install() {
        if (installed) return;
        HudElementRegistry.replaceElement(
                VanillaHudElements.STATUS_EFFECTS,
                original -> (graphics, tickCounter) -> {
                    // The module is looked up on every frame, so toggling it takes effect on the
                    // next render without reinstalling the hook.
                    OverlayModule module = OverlayModuleRegistry.get("effects").orElse(null);
                    if (module != null) {
                        ModuleConfig cfg = module.config();
                        if (cfg.enabled && module.availability().isAvailable()) return;
                    }
                    original.render(graphics, tickCounter);
                });
        // The flag is set only after replaceElement returns, so if registration throws, a later
        // install call tries again.
        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Status-effects HUD hook installed (HudElementRegistry).");
    }
}
