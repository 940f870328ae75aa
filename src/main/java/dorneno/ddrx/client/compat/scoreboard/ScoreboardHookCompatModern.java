/*
 * Replaces the vanilla scoreboard HUD element with a wrapper. The wrapper hides the vanilla
 * scoreboard while the custom_scoreboard overlay module is enabled and available, and otherwise
 * delegates to the original renderer. The constructor only checks that HudElementRegistry can be
 * loaded. install registers the wrapper at most once through the static installed flag, and
 * isSupported reports that flag, so it stays false until install has run.
 */
package dorneno.ddrx.client.compat.scoreboard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomScoreboardModule;

/**
 * Modern (1.21+) install path via {@code HudElementRegistry}.
 * The constructor fails if {@code HudElementRegistry} is not on the classpath.
 */
@Environment(EnvType.CLIENT)
public final class ScoreboardHookCompatModern implements ScoreboardHookCompat {

    /**
     * The flag is static, so all instances share it and one registration covers them.
     */
    private static volatile boolean installed;

    public ScoreboardHookCompatModern() {
        try {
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

        // The wrapper runs on each HUD render, so the module lookup, the defaults and the enabled
        // check are evaluated again every frame, and config changes take effect without
        // reinstalling.
        HudElementRegistry.replaceElement(VanillaHudElements.SCOREBOARD, original -> (graphics, tickCounter) -> {
                    // If the module is enabled and available - skip vanilla entirely.
                    OverlayModule module = OverlayModuleRegistry.get("custom_scoreboard").orElse(null);
                    if (module != null) {
                        ModuleConfig cfg = module.config();
                        // Defaults are filled in before enabled is read.
                        CustomScoreboardModule.ensureDefaults(cfg);
                        if (cfg.enabled && module.availability().isAvailable()) {
                            return; // module renders on its slot — vanilla is hidden
                        }
                    }
                    // Reached when the module is missing, disabled or unavailable.
                    original.render(graphics, tickCounter);
                }
        );
        // The flag is set only after replaceElement returns, so if registration throws it stays
        // false and a later install call tries again.
        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Scoreboard HUD hook installed (HudElementRegistry).");
    }
}
