/*
 * Draws the player's stacks from four equipment slots, plus the main-hand and off-hand stacks when
 * enabled, as a horizontal row or vertical column, each with an optional half-scale durability
 * label. measure and render call the same helpers (visibleStacks, resolveHealthMode,
 * healthTextHeight, cellWidth), so the reported size matches what is drawn. While an editor or
 * detail screen is open, fixed sample stacks replace the player's gear. The settings rows write
 * extra config keys that the next measure and render read back, so changes take effect without any
 * further step.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/** Shows equipped armor (and optionally held items) with a scaled durability label under each icon. */
@Environment(EnvType.CLIENT)
public final class ArmorModule extends OverlayModule {

    /**
     * Order here sets the order of the armor icons, before any hand stacks.
     */
    private static final class_1304[] ARMOR_SLOTS = {
            class_1304.field_6169, class_1304.field_6174,
            class_1304.field_6172, class_1304.field_6166,
    };
    private static final int ITEM_SIZE = 16;
    private static final int GAP = 2;
    /**
     * Labels are drawn at half the font size, so every text width and height below is the font's
     * value times this factor.
     */
    private static final float HEALTH_TEXT_SCALE = 0.5f;

    /**
     * Cycle order for the health-mode stepper; nextMode wraps from the last entry to the first and
     * back.
     */
    private static final String[] HEALTH_MODES = {"NONE", "DURABILITY", "ONLY_DURABILITY", "PERCENT"};

    public ArmorModule() {
        super("armor");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.armor.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.armor.description");
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        List<class_1799> stacks = visibleStacks(cfg);
        // With nothing to show the module takes no space, matching render drawing nothing.
        if (stacks.isEmpty()) return new ModuleSize(0, 0);

        boolean vertical = isVertical(cfg);
        String healthMode = resolveHealthMode(cfg);
        // Example: with a font height of 9, textH is round(4.5) + 1 = 6, so cellH is 22.
        int textH = healthTextHeight(font, healthMode);
        int cellH = ITEM_SIZE + textH;
        int count = stacks.size();

        if (vertical) {
            int maxW = ITEM_SIZE;
            for (class_1799 stack : stacks) {
                maxW = Math.max(maxW, cellWidth(font, stack, healthMode));
            }
            // Each cell adds its height plus GAP, minus the trailing gap: four cells of 22 give 4
            // * 24 - 2 = 94.
            return new ModuleSize(maxW, count * (cellH + GAP) - GAP);
        }

        // Horizontal width sums the per-cell widths with GAP only between cells, so three 16-wide
        // cells give 52.
        int totalW = 0;
        for (int i = 0; i < count; i++) {
            totalW += cellWidth(font, stacks.get(i), healthMode);
            if (i < count - 1) totalW += GAP;
        }
        return new ModuleSize(totalW, cellH);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        List<class_1799> stacks = visibleStacks(cfg);
        if (stacks.isEmpty()) return;

        boolean vertical = isVertical(cfg);
        String healthMode = resolveHealthMode(cfg);
        boolean dynamicColors = cfg.extraBoolean("dynamicColors", true);
        int textH = healthTextHeight(font, healthMode);
        int cellH = ITEM_SIZE + textH;
        int cursorX = x;

        for (int i = 0; i < stacks.size(); i++) {
            class_1799 stack = stacks.get(i);
            // visibleStacks only returns non-empty stacks for a live player, but this check keeps
            // the loop safe for any list.
            if (stack.method_7960()) continue;

            int cellW = cellWidth(font, stack, healthMode);
            // In vertical mode y comes from the index i, matching measure's count * (cellH + GAP)
            // spacing; horizontally the cursor carries each cell's own width.
            int ix = vertical ? x : cursorX;
            int iy = vertical ? y + i * (cellH + GAP) : y;
            drawSlot(gfx, font, ix, iy, cellW, stack, healthMode, dynamicColors, cfg);

            if (!vertical) cursorX += cellW + GAP;
        }
    }

    private static void drawSlot(class_332 gfx, class_327 font, int ix, int iy, int cellW, class_1799 stack,
            String healthMode, boolean dynamicColors, ModuleConfig cfg) {
        if (stack.method_7960()) return;

        // Centres the icon when a wide label makes the cell wider than the icon: a 20-wide cell
        // shifts the icon 2 px right.
        int iconX = ix + Math.max(0, (cellW - ITEM_SIZE) / 2);
        gfx.method_51427(stack, iconX, iy);
        gfx.method_51431(font, stack, iconX, iy);

        String label = healthLabel(stack, healthMode);
        if (label == null) return;

        float pct = durabilityFraction(stack);
        // The colour follows the remaining fraction even when the label shows raw numbers.
        int color = dynamicColors ? durabilityColor(pct) : 0xFFFFFFFF;

        // The extra pixel matches the +1 added in healthTextHeight.
        int textY = iy + ITEM_SIZE + 1;
        float textW = font.method_1727(label) * HEALTH_TEXT_SCALE;
        // Centres the scaled label under the icon, so a label 12 px wide after scaling starts 2 px
        // left of the icon.
        float textX = iconX + ITEM_SIZE / 2f - textW / 2f;
        // Translating first and then scaling lets the text be drawn at the origin; popMatrix
        // restores the transform for the next slot.
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(textX, textY);
        gfx.method_51448().scale(HEALTH_TEXT_SCALE, HEALTH_TEXT_SCALE);
        OverlayText.draw(gfx, font, label, 0, 0, color, cfg);
        gfx.method_51448().popMatrix();
    }

    private static String healthLabel(class_1799 stack, String healthMode) {
        // Stacks failing method_7963 or with a non-positive method_7936 get no label, which also
        // keeps durabilityFraction from dividing by zero here.
        if ("NONE".equals(healthMode) || !stack.method_7963() || stack.method_7936() <= 0) return null;
        float pct = durabilityFraction(stack);
        // Example: 1 - 100/400 = 0.75 gives "75%".
        if ("PERCENT".equals(healthMode)) return Math.round(pct * 100) + "%";
        // Remaining is method_7936 minus method_7919, so 400 and 100 give 300, shown as "300/400"
        // or "300".
        int remaining = stack.method_7936() - stack.method_7919();
        if ("DURABILITY".equals(healthMode)) return remaining + "/" + stack.method_7936();
        if ("ONLY_DURABILITY".equals(healthMode)) return String.valueOf(remaining);
        return null;
    }

    private static int cellWidth(class_327 font, class_1799 stack, String healthMode) {
        String label = healthLabel(stack, healthMode);
        if (label == null) return ITEM_SIZE;
        // A cell is never narrower than the icon; a label measuring 40 px becomes 20 after
        // scaling, giving a 20-wide cell.
        return Math.max(ITEM_SIZE, Math.round(font.method_1727(label) * HEALTH_TEXT_SCALE));
    }

    private static float durabilityFraction(class_1799 stack) {
        // Only called after healthLabel returned a label, which guarantees a positive denominator.
        return 1f - (float) stack.method_7919() / (float) stack.method_7936();
    }

    private static int durabilityColor(float pct) {
        // Three colour bands: above half, from 0.2 up to half, and below 0.2.
        if (pct > 0.5f) return 0xFF7EE081;
        if (pct >= 0.2f) return 0xFFE0C97E;
        return 0xFFE07E7E;
    }

    private static int healthTextHeight(class_327 font, String healthMode) {
        // NONE reserves no text row, so cells shrink to the bare icon height.
        return "NONE".equals(healthMode) ? 0 : Math.round(font.field_2000 * HEALTH_TEXT_SCALE) + 1;
    }

    private static boolean isPreviewContext() {
        class_437 screen = class_310.method_1551().field_1755;
        // Sample stacks are shown on these screens so the module can be positioned and previewed
        // whatever the player is wearing.
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    private static List<class_1799> visibleStacks(ModuleConfig cfg) {
        // The preview path does not need a player, so it works even with none loaded.
        if (isPreviewContext()) return previewStacks(cfg);
        class_1657 player = class_310.method_1551().field_1724;
        // No player yields an empty list, which makes measure return zero and render draw nothing.
        if (player == null) return List.of();
        return equippedStacks(player, cfg);
    }

    private static List<class_1799> previewStacks(ModuleConfig cfg) {
        List<class_1799> stacks = new ArrayList<>(ARMOR_SLOTS.length + 1);
        // Four fixed sample stacks, plus the hand samples when their toggles are on, so the
        // preview reflects the current settings.
        stacks.add(new class_1799(class_1802.field_8805));
        stacks.add(new class_1799(class_1802.field_8058));
        stacks.add(new class_1799(class_1802.field_8348));
        stacks.add(new class_1799(class_1802.field_8285));
        if (cfg.extraBoolean("showMainhand", false)) stacks.add(new class_1799(class_1802.field_8377));
        if (cfg.extraBoolean("showOffhand", false)) stacks.add(new class_1799(class_1802.field_8255));
        return stacks;
    }

    private static List<class_1799> equippedStacks(class_1657 player, ModuleConfig cfg) {
        boolean showOffhand = cfg.extraBoolean("showOffhand", false);
        List<class_1799> stacks = new ArrayList<>(ARMOR_SLOTS.length + 1);
        for (class_1304 slot : ARMOR_SLOTS) {
            class_1799 stack = player.method_6118(slot);
            // Empty slots are dropped, so the list holds only stacks to draw and the layout closes
            // up around the gaps.
            if (!stack.method_7960()) stacks.add(stack);
        }
        // Main hand is added before off hand, so the order is armor, main hand, off hand.
        if (cfg.extraBoolean("showMainhand", false) && !player.method_6047().method_7960()) {
            stacks.add(player.method_6047());
        }
        if (showOffhand) {
            class_1799 off = player.method_6079();
            if (!off.method_7960()) stacks.add(off);
        }
        return stacks;
    }

    private static boolean isVertical(ModuleConfig cfg) {
        return "VERTICAL".equals(cfg.extraString("layout", "HORIZONTAL"));
    }

    /** Maps the legacy BAR mode to the durability style. */
    private static String resolveHealthMode(ModuleConfig cfg) {
        // Older configs may hold BAR; mapping it here means every reader, including the stepper,
        // sees DURABILITY instead.
        String mode = cfg.extraString("healthMode", "DURABILITY");
        if ("BAR".equals(mode)) return "DURABILITY";
        return mode;
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        int my = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.mainhand"), my);
        // The toggle is right-aligned within the row by subtracting its width from the row's right
        // edge.
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), my,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("showMainhand", false),
                v -> cfg.setExtra("showMainhand", v)));

        int ly = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.layout"), ly);
        // With only two layouts, the forward and backward actions both flip between HORIZONTAL and
        // VERTICAL.
        host.addRow(new ValueStepper(host.rowX(), ly, host.rowWidth(), host.widgetHeight(),
                () -> class_2561.method_43471("dorneno.module.armor.layout." + cfg.extraString("layout", "HORIZONTAL").toLowerCase()),
                () -> cfg.setExtra("layout", "HORIZONTAL".equals(cfg.extraString("layout", "HORIZONTAL")) ? "VERTICAL" : "HORIZONTAL"),
                () -> cfg.setExtra("layout", "HORIZONTAL".equals(cfg.extraString("layout", "HORIZONTAL")) ? "VERTICAL" : "HORIZONTAL")));

        int hy = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.health_mode"), hy);
        // The label key is built from the resolved mode, so a stored BAR shows as durability, and
        // stepping from it moves relative to DURABILITY.
        host.addRow(new ValueStepper(host.rowX(), hy, host.rowWidth(), host.widgetHeight(),
                () -> class_2561.method_43471("dorneno.module.armor.health." + resolveHealthMode(cfg).toLowerCase()),
                () -> cfg.setExtra("healthMode", nextMode(HEALTH_MODES, resolveHealthMode(cfg), 1)),
                () -> cfg.setExtra("healthMode", nextMode(HEALTH_MODES, resolveHealthMode(cfg), -1))));

        int dy = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.dynamic_colors"), dy);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), dy,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("dynamicColors", true),
                v -> cfg.setExtra("dynamicColors", v)));

        int oy = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.show_offhand"), oy);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), oy,
                host.toggleWidth(), host.widgetHeight(), cfg.extraBoolean("showOffhand", false),
                v -> cfg.setExtra("showOffhand", v)));

        // This toggle only stores hideEmpty; the layout and drawing code shown here does not read
        // it.
        boolean hideEmpty = cfg.extraBoolean("hideEmpty", true);
        int ey = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.armor.hide_empty"), ey);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), ey,
                host.toggleWidth(), host.widgetHeight(), hideEmpty,
                v -> cfg.setExtra("hideEmpty", v)));
    }

    private static String nextMode(String[] modes, String current, int dir) {
        for (int i = 0; i < modes.length; i++) {
            if (modes[i].equals(current)) {
                // floorMod keeps the index in range for negative steps: NONE with -1 gives index
                // 3, PERCENT.
                return modes[Math.floorMod(i + dir, modes.length)];
            }
        }
        // An unrecognised current mode restarts the cycle at NONE.
        return modes[0];
    }
}
