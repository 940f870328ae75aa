/*
 * Shows an overlay for whatever the crosshair targets: a block within reach, with its item icon
 * and optionally a mining percentage, or, when "showMobs" is on, a living entity within entity
 * reach, with a health bar and label. currentView turns the client's current hit result into an
 * immutable View record. Both measure and render call it, so the size and the drawing come from
 * the same lookup rules. On the overlay editor and module detail screens, a fixed preview block or
 * preview mob is shown instead of live data.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1826;
import net.minecraft.class_2246;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3965;
import net.minecraft.class_3966;
import net.minecraft.class_437;
import net.minecraft.class_636;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.mixin.accessor.BlockMiningAccessor;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PlayerHeads;
import dorneno.ddrx.client.ui.GlassPanel;

@Environment(EnvType.CLIENT)
public final class BlockIndicatorModule extends OverlayModule {

    private static final int ICON_SIZE = 16;
    private static final int ICON_TEXT_GAP = 7;
    /**
     * Text starts 23 px from the left edge (16 icon plus 7 gap) whenever an icon is shown.
     */
    private static final int TEXT_X = ICON_SIZE + ICON_TEXT_GAP;
    private static final int NAME_Y = 3;
    private static final int SECOND_ROW_Y = 15;
    /**
     * One row gives a height of 18 and two rows give 25; hasSecondRow chooses between them.
     */
    private static final int SINGLE_ROW_H = ICON_SIZE + 2;
    private static final int TWO_ROW_H = ICON_SIZE + 9;
    private static final int BAR_W = 36;
    private static final int BAR_H = 4;
    private static final int BAR_TEXT_GAP = 4;

    public BlockIndicatorModule() {
        super("block_indicator");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.block_indicator.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.block_indicator.description");
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig config) {
        // measure must follow the same branches as render, or the panel size will not match what
        // is drawn.
        View view = currentView(config);
        if (view == null) return new ModuleSize(0, 0);

        int textW = font.method_27525(view.name);
        // The health row is the 40 px of bar and gap plus its label. For example, a name 50 px
        // wide and a label 30 px wide give max(50, 70) = 70, plus 23 for the icon, making the
        // panel 93 wide and 25 high.
        if (view.healthLabel != null) {
            textW = Math.max(textW, BAR_W + BAR_TEXT_GAP + font.method_27525(view.healthLabel));
        } else if (view.progressLabel != null) {
            textW = Math.max(textW, font.method_1727(view.progressLabel));
        }
        int width = (view.hasIcon() ? TEXT_X : 0) + textW;
        int height = view.hasSecondRow() ? TWO_ROW_H : SINGLE_ROW_H;
        return new ModuleSize(width, height);
    }

    @Override
    public void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig config) {
        View view = currentView(config);
        if (view == null) return;

        // Players get their head drawn from name and UUID. Everything else gets the item stack,
        // which may be empty and is then skipped.
        if (view.playerName != null) {
            PlayerHeads.draw(graphics, view.playerName, view.playerId, x, y, ICON_SIZE);
        } else {
            drawItem(graphics, view.icon, x, y);
        }

        int textX = view.hasIcon() ? x + TEXT_X : x;
        OverlayText.draw(graphics, font, view.name, textX, y + NAME_Y, 0xFFFFFFFF, config);

        // Health takes priority over progress. A View never has both, since entity views leave
        // progress null and block views leave health null.
        if (view.healthLabel != null) {
            drawHealthRow(graphics, font, textX, y + SECOND_ROW_Y, view, config);
        } else if (view.progressLabel != null) {
            OverlayText.draw(graphics, font, view.progressLabel, textX, y + SECOND_ROW_Y, 0xFF8EC8FF, config);
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig config) {
        // These defaults must stay in step with the defaults passed to extraBoolean in currentView
        // and showProgress.
        ModuleSettings.toggle(host, config, "progress",
                class_2561.method_43471("dorneno.module.block_indicator.progress"), true);
        ModuleSettings.toggle(host, config, "showMobs",
                class_2561.method_43471("dorneno.module.block_indicator.show_mobs"), false);
    }

    private static void drawHealthRow(class_332 graphics, class_327 font, int x, int y, View view, ModuleConfig config) {
        // The 0.01 floor avoids dividing by zero when max health is 0. The clamp keeps health
        // above max from overfilling the bar.
        float max = Math.max(0.01f, view.maxHealth);
        float ratio = Math.clamp(view.health / max, 0f, 1f);
        int color = healthColor(ratio);
        // The bar is offset by half of font.field_2000 minus BAR_H, clamped to 0 so it never sits
        // above the row.
        int barY = y + Math.max(0, (font.field_2000 - BAR_H) / 2);

        // Full-width track plus a filled remainder, both slightly rounded.
        GlassPanel.fillRounded(graphics, x, barY, x + BAR_W, barY + BAR_H, 2, 0x66000000);
        // Any positive ratio fills at least 1 px. Ratio 0.01 rounds 0.36 to 0 but still shows a 1
        // px sliver, ratio 0.5 fills 18 px, and ratio 0 draws only the track.
        int filled = Math.max(ratio > 0f ? 1 : 0, Math.round(BAR_W * ratio));
        if (filled > 0) {
            GlassPanel.fillRounded(graphics, x, barY, x + filled, barY + BAR_H, 2, color);
        }

        OverlayText.draw(graphics, font, view.healthLabel, x + BAR_W + BAR_TEXT_GAP, y, color, config);
    }

    private static void drawItem(class_332 graphics, class_1799 stack, int x, int y) {
        if (stack == null || stack.method_7960()) return;
        graphics.method_51427(stack, x, y);
    }

    private static View currentView(ModuleConfig config) {
        class_310 mc = class_310.method_1551();
        // The preview is checked first, so the editor shows content even when there is no player
        // or world.
        if (isPreviewContext()) {
            return config.extraBoolean("showMobs", false) ? previewMob() : previewBlock();
        }
        if (mc.field_1724 == null || mc.field_1687 == null || mc.field_1765 == null) {
            return null;
        }
        class_239 hit = mc.field_1765;
        // Only a real block hit counts. A miss is not of type field_1332, so it falls through to
        // the entity check and then to null.
        if (hit instanceof class_3965 blockHit && blockHit.method_17783() == class_239.class_240.field_1332) {
            double reach = mc.field_1724.method_55754();
            // Squared distances are compared to avoid a square root. For example, a reach of 4.5
            // allows a squared distance of up to 20.25.
            if (mc.field_1724.method_33571().method_1025(blockHit.method_17784()) > reach * reach) return null;
            class_2680 state = mc.field_1687.method_8320(blockHit.method_17777());
            return blockView(state, config);
        }
        // Entities need showMobs enabled, must be living and pass method_5805, and must not be the
        // local player. They use a separate reach value from method_55755.
        if (config.extraBoolean("showMobs", false) && hit instanceof class_3966 entityHit
                && entityHit.method_17783() == class_239.class_240.field_1331
                && entityHit.method_17782() instanceof class_1309 living
                && living.method_5805() && living != mc.field_1724) {
            double reach = mc.field_1724.method_55755();
            if (mc.field_1724.method_33571().method_1025(entityHit.method_17784()) > reach * reach) return null;
            return entityView(living);
        }
        return null;
    }

    private static View previewBlock() {
        // Passing a null config means the preview never shows a mining percentage.
        return blockView(class_2246.field_10219.method_9564(), null);
    }

    private static View previewMob() {
        // The preview mob has full 20/20 health and no absorption, so the bar renders completely
        // filled.
        return new View(class_2561.method_43471("entity.minecraft.zombie"), new class_1799(class_1802.field_8441),
                null, null, 20f, 20f, healthLabel(20f, 20f, 0f), null);
    }

    private static View blockView(class_2680 state, ModuleConfig config) {
        String progress = config != null && showProgress(config) ? miningPercent() : null;
        return new View(state.method_26204().method_9518(), new class_1799(state.method_26204()),
                null, null, 0f, 0f, null, progress);
    }

    private static View entityView(class_1309 living) {
        // Players keep the EMPTY icon. hasIcon still reports true for them through playerName, so
        // the text is indented for the head.
        class_1799 icon = class_1799.field_8037;
        String playerName = null;
        UUID playerId = null;
        if (living instanceof class_1657 player) {
            playerName = player.method_7334().name();
            playerId = player.method_5667();
        } else {
            icon = spawnEgg(living);
        }
        float health = living.method_6032();
        float max = living.method_6063();
        float absorption = living.method_6067();
        return new View(living.method_5476(), icon, playerName, playerId,
                health, max, healthLabel(health, max, absorption), null);
    }

    /** Best-effort spawn egg for a mob view; {@code EMPTY} when no egg exists. */
    private static class_1799 spawnEgg(class_1309 living) {
        // Any failure in the egg lookup, even an Error, falls back to EMPTY rather than breaking
        // rendering.
        try {
            class_1826 egg = class_1826.method_8019(living.method_5864());
            return egg != null ? new class_1799(egg) : class_1799.field_8037;
        } catch (Throwable ignored) {
            return class_1799.field_8037;
        }
    }

    private static boolean showProgress(ModuleConfig config) {
        // The percentage appears only while the toggle is on, the interaction manager carries the
        // BlockMiningAccessor mixin, breaking is under way, and progress is above zero.
        return config.extraBoolean("progress", true)
                && class_310.method_1551().field_1761 instanceof BlockMiningAccessor accessor
                && accessor.dorneno$isDestroying()
                && accessor.dorneno$progress() > 0f;
    }

    private static String miningPercent() {
        class_636 interactionManager = class_310.method_1551().field_1761;
        float progress = interactionManager instanceof BlockMiningAccessor accessor ? accessor.dorneno$progress() : 0f;
        // Progress is clamped and then rounded, so 0.456 becomes "46%".
        return Math.round(Math.clamp(progress, 0f, 1f) * 100f) + "%";
    }

    /** Localized current/max health label, with an absorption "+N" suffix when present. */
    private static class_2561 healthLabel(float health, float max, float absorption) {
        // Negative health or max values display as 0.
        class_2561 base = class_2561.method_43469("dorneno.module.block_indicator.health",
                formatHp(Math.max(0f, health)), formatHp(Math.max(0f, max)));
        // Absorption at or below 0.05 is ignored, so rounding noise never adds a "+0".
        if (absorption > 0.05f) {
            return base.method_27661().method_10852(class_2561.method_43470(" +" + formatHp(absorption)));
        }
        return base;
    }

    private static String formatHp(float value) {
        // Whole numbers read cleaner (20/20) than a stray "6.0".
        if (Math.abs(value - Math.round(value)) < 0.05f) return String.valueOf(Math.round(value));
        return String.format(Locale.ROOT, "%.1f", value);
    }

    private static int healthColor(float ratio) {
        // Above 0.5, from 0.2 to 0.5 inclusive, and below 0.2 each map to their own color. Exactly
        // 0.2 takes the middle color.
        if (ratio > 0.5f) return 0xFF7EE081;
        if (ratio >= 0.2f) return 0xFFE0C97E;
        return 0xFFE07E7E;
    }

    private static boolean isPreviewContext() {
        class_437 screen = class_310.method_1551().field_1755;
        // Both preview screens show sample data so the panel can be positioned and sized without
        // looking at a target.
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    /**
     * health and maxHealth are meaningful only when healthLabel is set. Block views store 0 for
     * both.
     */
    @Environment(EnvType.CLIENT)
    private record View(class_2561 name, class_1799 icon, String playerName, UUID playerId,
                        float health, float maxHealth, class_2561 healthLabel, String progressLabel) {
        boolean hasIcon() { return playerName != null || (icon != null && !icon.method_7960()); }
        boolean hasSecondRow() { return healthLabel != null || progressLabel != null; }
    }
}
