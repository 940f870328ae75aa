/*
 * Runs once per HUD frame and always advances the shared UI clock and glass physics. When the HUD
 * is visible, it draws waypoint labels and every enabled, available, positionable module that uses
 * the shared overlay pass. Modules are measured into entries, laid out together, and drawn in two
 * phases, so all backgrounds and glass land before any panel content.
 */
package dorneno.ddrx.client.hud;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;
import dorneno.ddrx.client.navigation.WaypointLabels;
import dorneno.ddrx.client.render.OverlayPanelAnimator;
import dorneno.ddrx.client.render.OverlayPanelLayout;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPhysics;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * Draws all shared-pass HUD overlay panels in a single HUD pass.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoHudElement implements HudElement {
    @Override
    public void render(class_332 gfx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();

        // This runs before the visibility check so frame timing and glass physics keep advancing
        // even on frames where nothing is drawn.
        UiMotion.beginFrame();
        OverlayGlassPhysics.tick(UiMotion.deltaSeconds());

        if (InGameHudVisibility.shouldRender(mc)) {
            WaypointLabels.render(gfx);

            class_327 font = mc.field_1772;
            int screenWidth = gfx.method_51421();
            int screenHeight = gfx.method_51443();
            boolean blur = true;

            List<OverlayPanelLayout.PanelEntry> entries = new ArrayList<>();
            for (OverlayModule module : OverlayModuleRegistry.all()) {
                if (!module.isHudElement() || !module.isPositionable()) {
                    continue;
                }
                if (!module.usesSharedOverlayPass()) {
                    continue;
                }
                ModuleConfig cfg = module.config();
                if (!cfg.enabled || !module.availability().isAvailable()) {
                    continue;
                }
                entries.add(OverlayPanelAnimator.get().measure(font, module, cfg, screenWidth, screenHeight));
            }

            List<OverlayPanelLayout.DrawState> drawStates =
                OverlayPanelLayout.computeDrawStates(entries, screenWidth, screenHeight, ConfigManager.get());
            // The order matters: backgrounds come first, then the chat renderer's shared setup,
            // the glass flush, and the chat content queued after the glass, all before the module
            // content below.
            PanelRenderer.drawAllBackgrounds(gfx, drawStates, blur);
            CustomChatRenderer.prepareSharedHud(gfx);
            LiquidGlassCompats.get().flushRegisteredPanels();
            CustomChatRenderer.drawPendingAfterGlass(gfx);

            for (OverlayPanelLayout.DrawState state : drawStates) {
                OverlayPanelLayout.PanelEntry entry = state.entry();
                ModuleConfig cfg = entry.config();

                // Opens a per-panel region over x1,y1 to x2,y2 that method_44380 closes in the
                // finally block.
                gfx.method_44379(entry.x1(), entry.y1(), entry.x2(), entry.y2());

                gfx.method_51448().pushMatrix();
                // Translating before scaling keeps the padding unscaled: a panel at x1 10 with
                // scale 2 starts its content at 10 plus PADDING, and the module's coordinates from
                // 0,0 are doubled from there.
                gfx.method_51448().translate(entry.x1() + OverlayPanelLayout.PADDING, entry.y1() + OverlayPanelLayout.PADDING);
                if (cfg.scale != 1.0f) {
                    gfx.method_51448().scale(cfg.scale, cfg.scale);
                }
                try {
                    entry.module().render(gfx, font, 0, 0, cfg);
                } finally {
                    gfx.method_51448().popMatrix();
                    gfx.method_44380();
                }
            }
        }
    }
}
