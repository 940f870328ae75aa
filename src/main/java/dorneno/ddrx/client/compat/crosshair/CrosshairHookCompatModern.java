/*
 * Swaps the vanilla crosshair HUD element for a wrapper that draws the custom crosshair when the
 * "crosshair" module is registered and enabled, and otherwise renders the vanilla element it was
 * given. Construction checks by reflection that HudElementRegistry exists, so the class fails
 * early on versions without it. Install registers the replacement once and then sets the static
 * installed flag, which isSupported reports.
 */
package dorneno.ddrx.client.compat.crosshair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.hud.VanillaHudElements;
import net.minecraft.class_310;
import net.minecraft.class_5498;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CrosshairModule;

/**
 * Replaces {@link VanillaHudElements#CROSSHAIR} via the Fabric
 * {@code HudElementRegistry} API. Delegates to the vanilla element whenever
 * the custom crosshair module is missing or disabled, and draws nothing when
 * the player is not in first person.
 */
@Environment(EnvType.CLIENT)
public final class CrosshairHookCompatModern implements CrosshairHookCompat {

    /**
     * Static, so every instance shares one registration state; isSupported stays false until
     * install has registered the replacement.
     */
    private static volatile boolean installed;

    public CrosshairHookCompatModern() {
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

        HudElementRegistry.replaceElement(VanillaHudElements.CROSSHAIR, original -> (graphics, tickCounter) -> {
            if (class_310.method_1551().field_1690.method_31044() != class_5498.field_26664) {
                return;
            }

            OverlayModule module = OverlayModuleRegistry.get("crosshair").orElse(null);
            if (module != null) {
                ModuleConfig cfg = module.config();
                if (cfg.enabled) {
                    int cx = graphics.method_51421() / 2;
                    int cy = graphics.method_51443() / 2;
                    // At scale 1 the crosshair is drawn directly at the screen centre. Otherwise
                    // the matrix first moves the origin to the centre so scaling grows around it;
                    // on a 640x360 GUI at scale 2, for example, the origin moves to (320,180) and
                    // the drawing offsets are doubled.
                    if (cfg.scale != 1.0f) {
                        graphics.method_51448().pushMatrix();
                        graphics.method_51448().translate(cx, cy);
                        graphics.method_51448().scale(cfg.scale, cfg.scale);
                        CrosshairModule.drawForHud(graphics, 0, 0, cfg);
                        graphics.method_51448().popMatrix();
                    } else {
                        CrosshairModule.drawForHud(graphics, cx, cy, cfg);
                    }
                    // Returning here skips the vanilla render, so the two crosshairs are never
                    // drawn together.
                    return;
                }
            }
            original.render(graphics, tickCounter);
        });

        installed = true;
        DorneNo.LOGGER.debug("[DorneNo] Crosshair HUD hook installed (HudElementRegistry).");
    }
}
