/*
 * Draws the custom chat panel anchored to the bottom-left, but only while the current screen is a
 * class_408, the shared HUD visibility check is false, and the custom_chat module is an enabled,
 * available CustomChatModule. Its config gets defaults filled in before the panel is measured and
 * handed to CustomChatRenderer.
 */
package dorneno.ddrx.client.hud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_9779;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.module.impl.customchat.CustomChatRenderer;

@Environment(EnvType.CLIENT)
public final class CustomChatHudElement implements HudElement {
    @Override
    public void render(class_332 gfx, class_9779 tickCounter) {
        class_310 mc = class_310.method_1551();
        if (mc.method_18506() != null) {
            return;
        }
        // This is the inverse of DorneNoHudElement's test, so this panel is skipped on any frame
        // where the normal HUD pass draws.
        if (InGameHudVisibility.shouldRender(mc)) {
            return;
        }
        if (!(mc.field_1755 instanceof class_408)) {
            if (mc.field_1755 instanceof OverlayEditorScreen) {
                return;
            }
            return;
        }

        OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
        if (!(module instanceof CustomChatModule chat) || !module.config().enabled || !module.availability().isAvailable()) {
            return;
        }

        ModuleConfig cfg = chat.config();
        CustomChatRenderer.ensureDefaults(cfg);

        class_327 font = mc.field_1772;
        int screenH = gfx.method_51443();
        ModuleSize size = chat.measureHud(font, cfg);
        int contentW = Math.max(0, size.width());
        int contentH = Math.max(0, size.height());
        // Negative sizes are clamped to zero, and a zero width or height returns here so the
        // renderer never runs for empty content.
        if (contentW <= 0 || contentH <= 0) {
            return;
        }
        int x = CustomChatRenderer.VANILLA_MESSAGE_INDENT;
        // The panel is bottom-anchored: with screenH 240 and contentH 90, the top edge sits at 150
        // minus the bottom margin.
        int y = screenH - CustomChatRenderer.VANILLA_BOTTOM_MARGIN - contentH;
        CustomChatRenderer.renderForOpenChat(gfx, font, x, y, cfg);
    }
}
