/*
 * Recolors HUD heart sprites using the colors configured on the "custom_gui" module, drawing a
 * tinted copy through GuiSpriteRecolor. The private consume checks the sprite path, the module and
 * its config, then picks a color by heart name. It returns true only when it drew the replacement,
 * so the caller should skip its own draw; false leaves drawing to the caller. The preview entry
 * point ignores the module's enabled flag.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;

@Environment(EnvType.CLIENT)
public final class HudHeartTint {
    private HudHeartTint() {
    }

    public static void clearCache() {
        GuiSpriteRecolor.clearCache();
    }

    public static boolean consume(class_332 gfx, class_2960 sprite,
                                  int x, int y, int width, int height) {
        return consume(gfx, sprite, x, y, width, height, false);
    }

    public static boolean consumePreview(class_332 gfx, class_2960 sprite,
                                         int x, int y, int width, int height) {
        return consume(gfx, sprite, x, y, width, height, true);
    }

    private static boolean consume(class_332 gfx, class_2960 sprite,
                                   int x, int y, int width, int height, boolean preview) {
        // Null sprites and zero or negative sizes are rejected before any lookup.
        if (sprite == null || width <= 0 || height <= 0) return false;
        String path = sprite.method_12832();
        if (!path.startsWith("hud/heart/")) {
            return false;
        }

        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry
                .byId("custom_gui");
        if (module == null) return false;
        ModuleConfig cfg = module.config();
        // Preview calls skip this check, so colors can be shown while the module is off.
        if (!preview && !cfg.enabled) return false;

        String name = path.substring("hud/heart/".length());
        // Container, poisoned and withered sprites are never recolored and are drawn by the caller
        // as they are.
        if (name.startsWith("container") || name.contains("poisoned")
                || name.contains("withered")) return false;

        if (name.startsWith("frozen")) {
            // Tint the underlying heart; the frozen sprite is still drawn on top by the caller.
            int heart = CustomGuiModule.heartColor(cfg);
            if (heart != CustomGuiModule.DEFAULT_HEART_COLOR) {
                // For example, "frozen_full" becomes "hud/heart/full". replace removes every
                // occurrence of "frozen_".
                class_2960 under = class_2960.method_60656(
                        "hud/heart/" + name.replace("frozen_", ""));
                GuiSpriteRecolor.blit(gfx, under, x, y, width, height, heart);
            }
            return false;
        }
        if (name.startsWith("absorbing")) {
            int gold = CustomGuiModule.goldHeartColor(cfg);
            // A default color means no tint is needed, so the vanilla sprite is drawn by the
            // caller.
            if (gold == CustomGuiModule.DEFAULT_GOLD_HEART_COLOR) return false;
            GuiSpriteRecolor.blit(gfx, sprite, x, y, width, height, gold);
            return true;
        }

        // Every other heart name falls through to the normal heart color.
        int heart = CustomGuiModule.heartColor(cfg);
        if (heart == CustomGuiModule.DEFAULT_HEART_COLOR) return false;
        GuiSpriteRecolor.blit(gfx, sprite, x, y, width, height, heart);
        return true;
    }
}
