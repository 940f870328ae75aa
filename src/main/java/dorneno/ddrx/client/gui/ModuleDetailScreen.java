/*
 * Builds a scrollable settings editor for a single OverlayModule, with an optional right-hand
 * panel that draws live previews of the module's preview modules. Each rebuild in method_25426
 * clears the row lists and calls scroll.reset() and computeLayout. It then lays out rows from top
 * to bottom through a SettingsRowHost, which shares one y cursor with module.buildExtraSettings.
 * Widgets keep their unscrolled positions: drawing translates by the scroll offset, and mouse
 * events are shifted by the same offset so hit tests line up. Most edits go through forLinked so
 * every linked module's config changes together. A single ColorPickerPopup, while visible, takes
 * pointer and key-press input first.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.OverlayPresets;
import dorneno.ddrx.client.config.SurfaceDesign;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.ColorPickerPopup;
import dorneno.ddrx.client.ui.widget.GlassColorSwatch;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/**
 * Layout fields are recomputed by computeLayout on every rebuild. settingsEntries, labelRows and
 * sectionRows are refilled together and then read by both draw passes and by input handling.
 */
@Environment(EnvType.CLIENT)
public final class ModuleDetailScreen extends DorneNoScreen {
    /**
     * Vertical step taken by each nextRowY call. Widgets are WIDGET_HEIGHT tall inside it, leaving
     * a 6 px gap between rows, and this is also the height used when culling widgets outside the
     * visible band.
     */
    private static final int ROW_HEIGHT = 20;
    private static final int WIDGET_HEIGHT = 14;
    private static final int TOGGLE_WIDTH = 30;
    /**
     * Horizontal padding inside each panel, on both sides. It also pads the preview area at the
     * bottom.
     */
    private static final int INNER_PAD = 10;
    private static final int MARGIN = 12;
    private static final int COLUMN_GAP = 10;
    /**
     * Top y of both panels. The scroll band and the preview header both start 10 px below it.
     */
    private static final int SETTINGS_TOP = 36;
    private static final int BOTTOM_MARGIN = 8;
    private static final int DONE_HEIGHT = 16;
    private static final int DONE_BOTTOM_PAD = 8;
    private static final int SCROLLBAR_W = 3;
    private static final int SCROLL_STEP = 24;
    /**
     * The label column shrinks so the control keeps at least this width, but only down to an 80 px
     * label floor.
     */
    private static final int MIN_CONTROL_W = 100;
    private static final int MAX_LABEL_W = 128;
    /**
     * A titled section takes 6 px of spacing plus this height, and a divider takes 4 px plus
     * DIVIDER_HEIGHT.
     */
    private static final int SECTION_HEIGHT = 18;
    private static final int DIVIDER_HEIGHT = 12;

    /**
     * baseX and baseY are captured when the row is added, so they are unscrolled content
     * coordinates used for hit testing.
     */
    private record SettingsEntry(class_339 widget, int baseX, int baseY) {}

    private record LabelRow(class_2561 label, int y) {}

    /**
     * titled is false for dividers, which carry an empty title and are drawn only as a line.
     */
    private record SectionRow(class_2561 title, int y, boolean titled) {}

    private final class_437 parent;
    private final OverlayModule module;
    /**
     * Kept in the order rows were added. Presses go to the first entry whose box contains the
     * point.
     */
    private final List<SettingsEntry> settingsEntries = new ArrayList<>();
    private final List<LabelRow> labelRows = new ArrayList<>();
    private final List<SectionRow> sectionRows = new ArrayList<>();
    private PillButton doneButton;
    private int leftPanelX;
    private int leftPanelW;
    private int rightPanelX;
    private int rightPanelW;
    private int contentBottom;
    /**
     * scrollTop and scrollBottom bound the visible band in screen y. At zero scroll, content y
     * equals screen y.
     */
    private int scrollTop;
    private int scrollBottom;
    private int panelX;
    private int fieldX;
    private int fieldWidth;
    private int labelWidth;
    private int settingsBottom;
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * The widget that took the last press inside the band. Drags and the release are routed to it
     * even after the pointer leaves it, and it is cleared at the start of each press and after
     * each release.
     */
    private SettingsEntry pointerWidget;
    /**
     * Created on the first color-swatch click and reused after that.
     */
    private ColorPickerPopup colorPicker;
    public ModuleDetailScreen(class_437 parent, OverlayModule module) {
        super(module.displayName());
        this.parent = parent;
        this.module = module;
    }

    /**
     * Runs the full rebuild, including scroll.reset(). Callers use it when a change adds or
     * removes rows, such as the gradient or shadow rows.
     */
    public void reloadSettingsRows() {
        method_25426();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The three lists must be emptied before rows are re-added, or every rebuild would stack
        // duplicate widgets and labels.
        settingsEntries.clear();
        labelRows.clear();
        sectionRows.clear();
        scroll.reset();

        // Must run before the host is built, because the cursor start and every row x come from
        // the layout it sets.
        computeLayout();

        ModuleConfig cfg = module.config();

        // A one-element array lets the anonymous host advance the cursor. It starts at scrollTop
        // so the first row sits at the top of the band when scroll is zero.
        final int[] cursor = { scrollTop };

        // The host is also passed to module.buildExtraSettings, so module-specific rows share this
        // cursor, these lists and the same widget styling.
        SettingsRowHost host = new SettingsRowHost() {
            @Override public int rowX() {
                return fieldX;
            }

            @Override public int rowWidth() {
                return fieldWidth;
            }

            // Returns the current y and then advances it by ROW_HEIGHT: with scrollTop 46,
            // successive calls give 46, 66, 86.
            @Override public int nextRowY() {
                int y = cursor[0];
                cursor[0] += ROW_HEIGHT;
                return y;
            }

            @Override public int widgetHeight() {
                return WIDGET_HEIGHT;
            }

            @Override public int toggleWidth() {
                return TOGGLE_WIDTH;
            }

            // Records the widget's position at the moment it is added. Callers must already have
            // placed it at its row y.
            @Override public <W extends class_339> W addRow(W w) {
                styleModuleWidget(w);
                settingsEntries.add(new SettingsEntry(w, w.method_46426(), w.method_46427()));
                return w;
            }

            // Does not move the cursor. Callers pass a y they got from nextRowY for the same row.
            @Override public void label(class_2561 text, int y) {
                labelRows.add(new LabelRow(text, y));
            }

            // Adds 6 px of spacing and then reserves SECTION_HEIGHT: with the cursor at 46, the
            // title is placed at y 52 and the next row starts at 70.
            @Override public void section(class_2561 title) {
                cursor[0] += 6;
                int y = cursor[0];
                cursor[0] += SECTION_HEIGHT;
                sectionRows.add(new SectionRow(title, y, true));
            }

            // Adds 4 px of spacing and then reserves DIVIDER_HEIGHT: a cursor of 46 puts the line
            // row at 50 and the next row at 62.
            @Override public void divider() {
                cursor[0] += 4;
                int y = cursor[0];
                cursor[0] += DIVIDER_HEIGHT;
                sectionRows.add(new SectionRow(class_2561.method_43473(), y, false));
            }

            // Takes a row from the cursor and delegates to the screen's six-argument overload, so
            // rows added by modules never get the gradient picker.
            @Override public void addColorRow(class_2561 label, int initialColor, boolean includeAlpha, IntConsumer onChange) {
                ModuleDetailScreen.this.addColorRow(this, label, nextRowY(), initialColor, includeAlpha, onChange);
            }
        };

        int wh = host.widgetHeight();
        int tw = host.toggleWidth();

        // The enabled toggle is always the first row. Like the other toggles, it is right-aligned
        // so that its right edge meets the field column's right edge.
        int ey = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.settings.enabled"), ey);
        host.addRow(new ToggleSwitch(fieldX + fieldWidth - tw, ey, tw, wh,
                cfg.enabled, module::setEnabled));

        // Rows for panel appearance are built only for HUD elements. Everything inside this block
        // applies to the module and its linked modules.
        if (module.isHudElement()) {
            // The render-style row appears only when advanced styles are enabled in the config and
            // UiGraphicsStatus reports glass as available.
            if (ConfigManager.get().advancedStylesEnabled && UiGraphicsStatus.glassAvailable()) {
                int sy = host.nextRowY();
                host.label(class_2561.method_43471("dorneno.settings.render_style"), sy);
                host.addRow(new ValueStepper(fieldX, sy, fieldWidth, wh,
                        () -> class_2561.method_43471(cfg.renderStyle.translationKey()),
                        () -> forLinked(c -> {
                            c.renderStyle = c.renderStyle.next();
                            OverlayPresets.onModuleRenderStyleChanged(c.renderStyle);
                        }),
                        () -> forLinked(c -> {
                            c.renderStyle = c.renderStyle.previous();
                            OverlayPresets.onModuleRenderStyleChanged(c.renderStyle);
                        })));
            }

            // This row has no separate label. Its value text carries its own prefix and uses rowX
            // and rowWidth, which equal fieldX and fieldWidth.
            int designY = host.nextRowY();
            host.addRow(new ValueStepper(host.rowX(), designY, host.rowWidth(), wh,
                    () -> class_2561.method_43470("Design: ")
                            .method_10852(SurfaceDesign.orDefault(cfg.surfaceDesign).label()),
                    () -> {
                        // orDefault guards against a null design before cycling. The rebuild
                        // follows because the highlight row depends on the design.
                        forLinked(c -> c.surfaceDesign = SurfaceDesign.orDefault(c.surfaceDesign).cycle(1));
                        reloadSettingsRows();
                    },
                    () -> {
                        forLinked(c -> c.surfaceDesign = SurfaceDesign.orDefault(c.surfaceDesign).cycle(-1));
                        reloadSettingsRows();
                    }));

            int bmy = host.nextRowY();
            host.label(class_2561.method_43471("dorneno.settings.background_mode"), bmy);
            // Changing the mode rebuilds the rows because the gradient rows exist only for
            // gradient modes.
            host.addRow(new ValueStepper(fieldX, bmy, fieldWidth, wh,
                    () -> backgroundModeLabel(cfg.backgroundMode),
                    () -> { forLinked(c -> c.backgroundMode = nextBackgroundMode(c.backgroundMode, 1)); reloadSettingsRows(); },
                    () -> { forLinked(c -> c.backgroundMode = nextBackgroundMode(c.backgroundMode, -1)); reloadSettingsRows(); }));

            // This is the only built-in row passing allowGradient true, so its swatch opens the
            // gradient-capable picker and can show a gradient preview.
            int bcy = host.nextRowY();
            addColorRow(host, class_2561.method_43471("dorneno.settings.background_color"), bcy,
                    cfg.customBackgroundColor, true, argb -> forLinked(c -> c.customBackgroundColor = argb), true);

            // The condition is read from this module's config when the rows are built, so it only
            // changes after a rebuild.
            if (cfg.backgroundMode.isGradient()) {
                int gey = host.nextRowY();
                addColorRow(host, class_2561.method_43471("dorneno.settings.gradient_end"), gey,
                        cfg.gradientEndColor, true, argb -> forLinked(c -> c.gradientEndColor = argb), false);

                int gay = host.nextRowY();
                host.label(class_2561.method_43471("dorneno.settings.gradient_axis"), gay);
                // The axis has only two states, so both the forward and the backward step simply
                // flip the flag.
                host.addRow(new ValueStepper(fieldX, gay, fieldWidth, wh,
                        () -> class_2561.method_43471(cfg.gradientHorizontal
                                ? "dorneno.settings.gradient_horizontal"
                                : "dorneno.settings.gradient_vertical"),
                        () -> forLinked(c -> c.gradientHorizontal = !c.gradientHorizontal),
                        () -> forLinked(c -> c.gradientHorizontal = !c.gradientHorizontal)));
            }
            // The highlight row is built for every design except CLASSIC.
            if (cfg.surfaceDesign != SurfaceDesign.CLASSIC) {
                int ocy = host.nextRowY();
                addColorRow(host, class_2561.method_43470("Highlight color"), ocy,
                        cfg.outlineColor, true, argb -> forLinked(c -> c.outlineColor = argb));
                // Building the rows turns on outlineEnabled in this module's config only, not in
                // the linked ones.
                cfg.outlineEnabled = true;
            }

            int tsy = host.nextRowY();
            host.label(class_2561.method_43471("dorneno.settings.text_shadow"), tsy);
            // Toggling the shadow rebuilds the rows so the depth slider appears or disappears with
            // it.
            host.addRow(new ToggleSwitch(fieldX + fieldWidth - tw, tsy, tw, wh,
                    cfg.textShadow, v -> {
                        forLinked(c -> c.textShadow = v);
                        reloadSettingsRows();
                    }));

            if (cfg.textShadow) {
                int sdy = host.nextRowY();
                host.label(class_2561.method_43471("dorneno.settings.shadow_depth"), sdy);
                // Depth runs from 0 to 1 in steps of 0.05 and is shown as a whole percent: 0.35 is
                // formatted as "35%".
                host.addRow(new GlassSlider(fieldX, sdy, fieldWidth, wh,
                        0.0, 1.0, 0.05, cfg.shadowDepth,
                        v -> class_2561.method_43470(String.format(Locale.ROOT, "%.0f%%", v * 100)),
                        v -> forLinked(c -> c.shadowDepth = (float) v)));
            }

            if (module.isScalable()) {
                int scY = host.nextRowY();
                host.label(class_2561.method_43471("dorneno.settings.scale"), scY);
                // Scale runs from 0.5 to 2.0 in steps of 0.05 and is shown with two decimals: 1.25
                // becomes "1.25x".
                host.addRow(new GlassSlider(fieldX, scY, fieldWidth, wh,
                        0.5, 2.0, 0.05, cfg.scale,
                        v -> class_2561.method_43470(String.format(Locale.ROOT, "%.2fx", v)),
                        v -> forLinked(c -> c.scale = (float) v)));
            }
        }

        if (module.showsColorSlotsInDetail()) {
            // Color slot rows write through cfg.setTextColor on this module's config only, not
            // through forLinked. Each starts from the stored color or the slot's default.
            for (ColorSlot slot : module.colorSlots()) {
                int cy = host.nextRowY();
                addColorRow(host, slot.label(), cy, cfg.textColor(slot.key(), slot.defaultColor()), slot.alpha(),
                        argb -> cfg.setTextColor(slot.key(), argb));
            }
        }

        // Module-specific rows come after all built-in rows and continue from the same cursor.
        module.buildExtraSettings(host, cfg);

        // Adds 4 px below the last row, so the maximum scroll is settingsBottom minus
        // scrollBottom. For example, with the band at 46 to 200 and ten plain rows, the cursor
        // ends at 246, settingsBottom is 250 and the maximum scroll is 50.
        settingsBottom = cursor[0] + 4;
        int visibleH = scrollBottom - scrollTop;
        scroll.setMaxScroll(Math.max(0, settingsBottom - scrollTop - visibleH));

        // The Done button is centered in the left panel and sits DONE_BOTTOM_PAD above
        // contentBottom, inside the space reserved below the scroll band. It is recreated on every
        // rebuild.
        int doneW = 80;
        doneButton = new PillButton(leftPanelX + leftPanelW / 2 - doneW / 2,
                contentBottom - DONE_BOTTOM_PAD - DONE_HEIGHT, doneW, DONE_HEIGHT,
                class_2561.method_43471("gui.done"), this::method_25419).accent(true).cornerRadius(6);
        method_37063(doneButton);
    }

    /**
     * Example for a 480 by 270 screen with a preview: totalW is 446 and the left panel is max(220,
     * 258) = 258. The right panel is 188, and rightPanelX is 280. The band runs from 46 to 234,
     * labelWidth is 128, fieldX is 150 and fieldWidth is 110.
     */
    private void computeLayout() {
        contentBottom = field_22790 - BOTTOM_MARGIN;
        int totalW = field_22789 - MARGIN * 2 - COLUMN_GAP;
        boolean split = module.showsDetailPreview();
        leftPanelW = split ? Math.max(220, totalW * 58 / 100) : totalW;
        // Caps the left panel so the right one keeps at least 140 px. With totalW 300 the left
        // panel drops from 220 to 160, below the 220 floor set just before.
        if (split && leftPanelW > totalW - 140) leftPanelW = totalW - 140;
        rightPanelW = split ? totalW - leftPanelW : 0;
        leftPanelX = MARGIN;
        rightPanelX = leftPanelX + leftPanelW + COLUMN_GAP;

        // Reserves the Done button height, its bottom pad and 4 px more, so scrolled rows never
        // overlap the button.
        int doneReserve = DONE_HEIGHT + DONE_BOTTOM_PAD + 4;
        scrollTop = SETTINGS_TOP + 10;
        scrollBottom = contentBottom - doneReserve;

        panelX = leftPanelX + INNER_PAD;
        int contentW = leftPanelW - INNER_PAD * 2;
        // A 238 px content width gives min(128, max(80, 138)) = 128.
        labelWidth = Math.min(MAX_LABEL_W, Math.max(80, contentW - MIN_CONTROL_W));
        fieldX = panelX + labelWidth;
        // Width left after the label column, but never less than 72 px.
        fieldWidth = Math.max(72, contentW - labelWidth);
    }

    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        super.registerScreenGlass(gfx, mouseX, mouseY, partialTick);
        // Draws the panel containers with the same vertical bounds, SETTINGS_TOP to contentBottom,
        // that the content and previews use. The right container is drawn only when a preview is
        // shown.
        UiChrome.container(gfx, leftPanelX, SETTINGS_TOP, leftPanelX + leftPanelW, contentBottom, 10);
        if (module.showsDetailPreview()) {
            UiChrome.container(gfx, rightPanelX, SETTINGS_TOP, rightPanelX + rightPanelW, contentBottom, 10);
        }
    }

    @Override
    protected void registerOverlayGlass(class_332 gfx) {
        super.registerOverlayGlass(gfx);
        // The picker's glass is registered in the overlay pass so it sits above the panels.
        if (colorPicker != null) colorPicker.registerGlass(gfx);
    }

    @Override
    protected void prepareFrameAnimations() {
        // Advances the smooth scroll. Both content passes then read scroll.offset().
        scroll.tick();
    }

    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn here inside a scroll clip limited to the left panel inset by 4 px, and
        // they are drawn again in renderScreenContent.
        float scrollOffset = scroll.offset();
        int scissorLeft = leftPanelX + 4;
        int scissorRight = leftPanelX + leftPanelW - 4;
        withScrollClip(gfx, scissorLeft, scrollTop, scissorRight, scrollBottom, scrollOffset, clipGfx -> {
            // Moves the mouse y into unscrolled content space so hover checks match base
            // positions.
            int adjustedMY = mouseY + Math.round(scrollOffset);
            for (SettingsEntry entry : settingsEntries) {
                float sy = entry.baseY() - scrollOffset;
                // Skips rows that are entirely above or at or below the band. With offset 40 and
                // scrollTop 46, a row at base y 60 maps to 20, and 20 + 20 ≤ 46, so it is skipped.
                if (sy + ROW_HEIGHT <= scrollTop || sy >= scrollBottom) continue;
                entry.widget().method_25394(clipGfx, mouseX, adjustedMY, partialTick);
            }
        });
        if (module.showsDetailPreview()) {
            List<OverlayModule> previews = module.previewModules();
            for (int i = 0; i < previews.size(); i++) {
                OverlayModule preview = previews.get(i);
                // Panel backgrounds are drawn only for previews that are HUD elements and use the
                // shared overlay pass. Other previews draw only their content in renderPreview.
                if (!preview.usesSharedOverlayPass() || !preview.isHudElement()) continue;
                int[] panel = previewPanelBounds(preview, i, previews.size());
                if (panel != null) {
                    PanelRenderer.drawPanel(gfx, panel[0], panel[1], panel[2], panel[3], preview.config(), ConfigManager.get().blurEnabled);
                }
            }
        }
    }

    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        float scrollOffset = scroll.offset();
        if (module.showsDetailPreview()) {
            // The preview is drawn before the scissor is set, so the left panel clip does not cut
            // it.
            renderPreview(gfx);
        }

        int scissorLeft = leftPanelX + 4;
        int scissorRight = leftPanelX + leftPanelW - 4;
        // The clip matches the one in the glass pass. The translate below moves content up by the
        // offset, so rows keep their base y.
        gfx.method_44379(scissorLeft, scrollTop, scissorRight, scrollBottom);
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(0, -scrollOffset);

        int adjustedMY = mouseY + Math.round(scrollOffset);
        for (SettingsEntry e : settingsEntries) {
            float sy = e.baseY() - scrollOffset;
            if (sy + ROW_HEIGHT <= scrollTop || sy >= scrollBottom) continue;
            e.widget().method_25394(gfx, mouseX, adjustedMY, partialTick);
        }

        // Centers label text within the widget height: a font height of 9 gives an offset of (14 -
        // 9) / 2 = 2.
        int labelYOffset = Math.max(0, (WIDGET_HEIGHT - field_22793.field_2000) / 2);
        // Leaves 6 px between the longest label and the field column.
        int maxLabelPx = labelWidth - 6;
        for (LabelRow row : labelRows) {
            float sy = row.y() - scrollOffset;
            if (sy + field_22793.field_2000 <= scrollTop || sy >= scrollBottom) continue;
            class_2561 drawn = truncateLabel(row.label(), maxLabelPx);
            DorneNoText.drawUiString(gfx, field_22793, drawn, panelX, row.y() + labelYOffset,
                    -3682858, false, false);
        }
        int sectionWidth = leftPanelW - INNER_PAD * 2;
        for (SectionRow row : sectionRows) {
            // Titled rows and dividers have different heights, and the culling test needs the
            // right one.
            int rowH = row.titled() ? SECTION_HEIGHT : DIVIDER_HEIGHT;
            float sy = row.y() - scrollOffset;
            if (sy + rowH <= scrollTop || sy >= scrollBottom) continue;
            int x1 = panelX;
            int x2 = panelX + sectionWidth;
            if (row.titled()) {
                class_2561 styled = DorneNoFonts.uiHeader(row.title());
                int textY = row.y() + Math.max(0, (SECTION_HEIGHT - field_22793.field_2000) / 2);
                DorneNoText.drawUiString(gfx, field_22793, row.title(), x1, textY, -1774862, false, true);
                int lineY = textY + field_22793.field_2000 / 2;
                // The rule line starts 8 px after the header-styled title's width and is drawn
                // only while some of the row is left.
                int lineX = x1 + field_22793.method_27525(styled) + 8;
                if (lineX < x2) gfx.method_25294(lineX, lineY, x2, lineY + 1, 956301311);
            } else {
                // A divider is a single 1 px line at the vertical middle of its row.
                int lineY = row.y() + DIVIDER_HEIGHT / 2;
                gfx.method_25294(x1, lineY, x2, lineY + 1, 687865855);
            }
        }

        // The matrix is popped and the scissor cleared in the reverse order of their setup, before
        // the unclipped scrollbar is drawn.
        gfx.method_51448().popMatrix();
        gfx.method_44380();

        if (scroll.canScroll()) {
            float maxScroll = scroll.maxScroll();
            int trackH = scrollBottom - scrollTop;
            // The thumb size is the band's share of the whole content, with a 10 px minimum: a 188
            // px track with a maximum scroll of 50 gives 188*188/238 ≈ 148.
            int barH = Math.max(10, (int) (trackH * trackH / (trackH + maxScroll)));
            // Moves the thumb over the free track in proportion to the offset: at offset 50 of 50,
            // the 148 px thumb sits 40 px below scrollTop.
            int barY = scrollTop + (int) (scrollOffset * (trackH - barH) / maxScroll);
            int barX = leftPanelX + leftPanelW - SCROLLBAR_W - 3;
            GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1, 1627389951);
        }
        // The picker is ticked and drawn last, with the unshifted mouse, so it appears above
        // everything else.
        if (colorPicker != null) {
            colorPicker.tick();
            if (colorPicker.isVisible()) {
                colorPicker.render(gfx, field_22793, mouseX, mouseY, partialTick);
            }
        }
    }

    /**
     * Returns the label unchanged when its UI-styled width fits. Otherwise it cuts the plain
     * string to the width left after "...", never below 8 px, and returns a new literal, so the
     * original styling is not kept.
     */
    private class_2561 truncateLabel(class_2561 label, int maxWidth) {
        class_2561 styled = DorneNoFonts.ui(label);
        if (field_22793.method_27525(styled) <= maxWidth) return label;
        String ellipsis = "...";
        int ellipsisW = field_22793.method_1727(ellipsis);
        String cut = field_22793.method_27523(styled.getString(), Math.max(8, maxWidth - ellipsisW));
        return class_2561.method_43470(cut + ellipsis);
    }

    /**
     * Splits the preview area into count equal rows separated by 10 px gaps. With the area from 46
     * to 252, a 9 px font and two previews, bodyTop is 61, each slot is 90 tall, and the slots
     * start at 61 and 161.
     */
    private int[] previewSlot(int index, int count) {
        int areaX1 = rightPanelX + INNER_PAD;
        int areaY1 = SETTINGS_TOP + 10;
        int areaX2 = rightPanelX + rightPanelW - INNER_PAD;
        int areaY2 = contentBottom - INNER_PAD;
        int header = field_22793.field_2000 + 6;
        int gap = count > 1 ? 10 : 0;
        int bodyTop = areaY1 + header;
        int bodyH = Math.max(1, areaY2 - bodyTop);
        int slotH = Math.max(1, (bodyH - gap * Math.max(0, count - 1)) / Math.max(1, count));
        int y1 = bodyTop + index * (slotH + gap);
        return new int[]{areaX1, y1, areaX2, y1 + slotH};
    }

    /**
     * The module's measured size is scaled by its config scale and padded by 4 px on each side.
     * The result is then shrunk to fit the slot below any name label, centered horizontally, and
     * centered vertically in the space left.
     */
    private int[] previewPanelBounds(OverlayModule preview, int index, int count) {
        ModuleConfig cfg = preview.config();
        ModuleSize size = preview.measure(field_22793, cfg);
        int cw = Math.max(1, Math.round(size.width() * cfg.scale));
        int ch = Math.max(1, Math.round(size.height() * cfg.scale));
        int pad = 4;
        int[] slot = previewSlot(index, count);
        int labelH = count > 1 ? field_22793.field_2000 + 4 : 0;
        int availW = Math.max(1, slot[2] - slot[0]);
        int availH = Math.max(1, slot[3] - slot[1] - labelH);
        float fit = previewFitScale(cw + pad * 2, ch + pad * 2, availW, availH);
        int panelW = Math.max(1, Math.round((cw + pad * 2) * fit));
        int panelH = Math.max(1, Math.round((ch + pad * 2) * fit));
        int x = (slot[0] + slot[2] - panelW) / 2;
        int y = slot[1] + labelH + Math.max(0, (availH - panelH) / 2);
        return new int[]{x, y, x + panelW, y + panelH};
    }

    /**
     * count has a floor of 1 so the slot math never divides by zero. An empty preview list still
     * draws the header and nothing else.
     */
    private void renderPreview(class_332 gfx) {
        List<OverlayModule> previews = module.previewModules();
        int count = Math.max(1, previews.size());
        int areaX1 = rightPanelX + INNER_PAD;
        int areaX2 = rightPanelX + rightPanelW - INNER_PAD;

        gfx.method_27534(field_22793, DorneNoFonts.ui(class_2561.method_43471("dorneno.settings.preview")),
                (areaX1 + areaX2) / 2, SETTINGS_TOP + 10, -7695456);

        for (int i = 0; i < previews.size(); i++) {
            OverlayModule preview = previews.get(i);
            ModuleConfig cfg = preview.config();
            ModuleSize size = preview.measure(field_22793, cfg);
            int cw = Math.max(1, Math.round(size.width() * cfg.scale));
            int ch = Math.max(1, Math.round(size.height() * cfg.scale));
            int pad = 4;
            int[] slot = previewSlot(i, count);
            // Per-preview names are drawn only when there are several previews. This matches the
            // labelH reserved in previewPanelBounds.
            if (count > 1) {
                gfx.method_27534(field_22793, DorneNoFonts.ui(preview.displayName()),
                        (slot[0] + slot[2]) / 2, slot[1], -6642770);
            }
            int[] panel = previewPanelBounds(preview, i, count);
            int paddedW = cw + pad * 2;
            int paddedH = ch + pad * 2;
            // Repeats the fit computation from previewPanelBounds, so the content scale matches
            // the panel bounds drawn in the glass pass.
            float fit = previewFitScale(paddedW, paddedH, Math.max(1, slot[2] - slot[0]), Math.max(1, slot[3] - slot[1]
                    - (count > 1 ? field_22793.field_2000 + 4 : 0)));

            gfx.method_51448().pushMatrix();
            // The origin moves to the panel's inner corner, with the padding scaled by the same
            // fit factor as the panel.
            gfx.method_51448().translate(panel[0] + pad * fit, panel[1] + pad * fit);
            // Combines the module's own scale with the fit factor. Scaling is skipped when the
            // product is exactly 1.
            float drawScale = cfg.scale * fit;
            if (drawScale != 1f) gfx.method_51448().scale(drawScale, drawScale);
            preview.render(gfx, field_22793, 0, 0, cfg);
            gfx.method_51448().popMatrix();
        }
    }

    /**
     * Returns 1 when the panel fits. Otherwise it returns the smaller of the two ratios, clamped
     * to between 0.35 and 1. For a 200 by 50 panel in a 150 by 100 space, sx is 0.75 and sy is 2,
     * so the result is 0.75. At the 0.35 floor the panel can still exceed the space.
     */
    private static float previewFitScale(int panelW, int panelH, int availW, int availH) {
        if (panelW <= availW && panelH <= availH) return 1f;
        float sx = panelW > 0 ? (float) availW / panelW : 1f;
        float sy = panelH > 0 ? (float) availH / panelH : 1f;
        return Math.max(0.35f, Math.min(1f, Math.min(sx, sy)));
    }

    // Shifts the event's Y by the scroll offset so it matches the unscrolled widget positions.
    private class_11909 adjust(class_11909 event) {
        // The offset is added: with offset 30, a pointer at y 100 becomes 130, which is the base y
        // of the content drawn at 100.
        return new class_11909(event.comp_4798(), event.comp_4799() + scroll.offset(), event.comp_4800());
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // While the picker is visible it consumes every press. A press outside it also closes it,
        // and the press does not reach anything underneath.
        if (colorPicker != null && colorPicker.isVisible()) {
            if (colorPicker.mouseClicked(event, doubleClick)) return true;
            if (!colorPicker.contains(event.comp_4798(), event.comp_4799())) {
                colorPicker.close();
            }
            return true;
        }
        pointerWidget = null;
        // Only presses strictly inside the band and the left panel are tested against rows. Others
        // fall to the superclass, which holds the Done button.
        if (event.comp_4799() > scrollTop && event.comp_4799() < scrollBottom
                && event.comp_4798() > leftPanelX && event.comp_4798() < leftPanelX + leftPanelW) {
            class_11909 adj = adjust(event);
            for (SettingsEntry e : settingsEntries) {
                // The test uses the stored base position and the widget's own size against the
                // shifted event. The first entry in row order that matches wins.
                double lx = adj.comp_4798() - e.baseX();
                double ly = adj.comp_4799() - e.baseY();
                if (lx >= 0 && lx < e.widget().method_25368() && ly >= 0 && ly < e.widget().method_25364()) {
                    pointerWidget = e;
                    return e.widget().method_25402(adj, doubleClick);
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (colorPicker != null && colorPicker.isVisible()) {
            // A visible picker takes drags. Otherwise only the widget that took the press receives
            // them, with the shifted event.
            return colorPicker.mouseDragged(event, dragX, dragY);
        }
        if (pointerWidget != null) {
            return pointerWidget.widget().method_25403(adjust(event), dragX, dragY);
        }
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        // Unlike presses, a release the picker does not handle goes on to the captured widget.
        if (colorPicker != null && colorPicker.isVisible() && colorPicker.mouseReleased(event)) {
            return true;
        }
        if (pointerWidget != null) {
            boolean handled = pointerWidget.widget().method_25406(adjust(event));
            // Capture ends with the release, whether or not the widget handled it.
            pointerWidget = null;
            return handled;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (colorPicker != null && colorPicker.isVisible()) {
            // Scrolling closes the picker, whose anchor was computed from the scroll offset at the
            // moment it opened.
            colorPicker.close();
        }
        // These bounds are inclusive, while the press test above is strict.
        if (mouseX >= leftPanelX && mouseX <= leftPanelX + leftPanelW
                && mouseY >= scrollTop && mouseY <= scrollBottom) {
            scroll.onWheel(scrollY);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Any key closes a visible picker, and the key is consumed.
        if (colorPicker != null && colorPicker.isVisible()) {
            colorPicker.close();
            return true;
        }
        for (SettingsEntry e : settingsEntries) {
            // Keys go only to widgets for which method_25370 is true, and the first one that
            // handles the key stops the loop.
            if (e.widget().method_25370() && e.widget().method_25404(event)) return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        // Characters are not checked against the picker. They go to widgets for which method_25370
        // is true.
        for (SettingsEntry e : settingsEntries) {
            if (e.widget().method_25370() && e.widget().method_25400(event)) return true;
        }
        return super.method_25400(event);
    }

    /**
     * Applies radius 6 to PillButton and ValueStepper widgets. Other widget types are added
     * unchanged.
     */
    private static void styleModuleWidget(class_339 w) {
        if (w instanceof PillButton pill) {
            pill.cornerRadius(6);
        } else if (w instanceof ValueStepper stepper) {
            stepper.cornerRadius(6);
        }
    }

    /**
     * Color rows added through this overload never use the gradient picker.
     */
    private void addColorRow(SettingsRowHost host, class_2561 label, int y, int initialColor,
                             boolean includeAlpha, IntConsumer onChange) {
        addColorRow(host, label, y, initialColor, includeAlpha, onChange, false);
    }

    /**
     * Adds a label and a square swatch, right-aligned to the field column. The one-element holder
     * lets the click lambda reach the swatch being constructed.
     */
    private void addColorRow(SettingsRowHost host, class_2561 label, int y, int initialColor,
                             boolean includeAlpha, IntConsumer onChange,
                             boolean allowGradient) {
        host.label(label, y);
        int swatchSize = host.widgetHeight();
        int swatchX = fieldX + fieldWidth - swatchSize;
        GlassColorSwatch[] holder = new GlassColorSwatch[1];
        holder[0] = new GlassColorSwatch(swatchX, y, swatchSize,
                initialColor, includeAlpha, onChange,
                () -> openColorPicker(holder[0], allowGradient));
        // The gradient preview reads this module's config, not the linked ones, and is shown only
        // for gradient background modes.
        if (allowGradient && module.config().backgroundMode.isGradient()) {
            holder[0].setGradientPreview(true, module.config().gradientEndColor,
                    module.config().gradientHorizontal);
        }
        host.addRow(holder[0]);
    }

    private void openColorPicker(GlassColorSwatch swatch, boolean allowGradient) {
        // A visible picker is closed before reopening, so only one popup is ever active.
        if (colorPicker == null) colorPicker = new ColorPickerPopup();
        if (colorPicker.isVisible()) colorPicker.close();

        // Converts the swatch's unscrolled y back to screen space, the inverse of adjust.
        int anchorY = swatch.method_46427() - Math.round(scroll.offset());
        ModuleConfig cfg = module.config();
        if (allowGradient) {
            boolean startGradient = cfg.backgroundMode.isGradient();
            // When the mode is not a gradient, the picker starts with the same color at both ends.
            int end = startGradient ? cfg.gradientEndColor : swatch.color();
            colorPicker.openGradient(swatch.method_46426(), anchorY,
                    swatch.method_25368(), swatch.method_25364(),
                    swatch.color(), end, cfg.gradientHorizontal,
                    swatch.includeAlpha(), startGradient, new ColorPickerPopup.GradientListener() {
                        @Override
                        public void onSolid(int argb) {
                            // Choosing a solid color moves linked configs out of a gradient mode
                            // to CUSTOM_COLOR. Configs in other modes keep their mode but still
                            // get the new color.
                            swatch.clearGradient();
                            swatch.setColor(argb);
                            swatch.onChange().accept(argb);
                            forLinked(c -> {
                                if (c.backgroundMode.isGradient()) {
                                    c.backgroundMode = BackgroundMode.CUSTOM_COLOR;
                                }
                                c.customBackgroundColor = argb;
                            });
                        }

                        @Override
                        public void onGradient(int startArgb, int endArgb, boolean horizontal) {
                            // Linked configs already in a gradient mode keep it. Others switch to
                            // GRADIENT, and all of them get both colors and the axis.
                            forLinked(c -> {
                                if (!c.backgroundMode.isGradient()) c.backgroundMode = BackgroundMode.GRADIENT;
                                c.customBackgroundColor = startArgb;
                                c.gradientEndColor = endArgb;
                                c.gradientHorizontal = horizontal;
                            });
                            swatch.setGradient(startArgb, endArgb, horizontal);
                            // The swatch callback receives the start color, which is the value
                            // stored as customBackgroundColor.
                            swatch.onChange().accept(startArgb);
                        }
                    }, field_22789, field_22790);
        } else {
            // Non-gradient swatches update themselves and report the chosen color through their
            // own callback only.
            colorPicker.open(swatch.method_46426(), anchorY,
                    swatch.method_25368(), swatch.method_25364(),
                    swatch.color(), swatch.includeAlpha(),
                    argb -> {
                        swatch.setColor(argb);
                        swatch.onChange().accept(argb);
                    }, field_22789, field_22790);
        }
    }

    /**
     * The switch covers the five named modes.
     */
    private static class_2561 backgroundModeLabel(BackgroundMode mode) {
        return switch (mode) {
            case NONE -> class_2561.method_43471("dorneno.background.none");
            case STYLE_DEFAULT -> class_2561.method_43471("dorneno.background.style_default");
            case CUSTOM_COLOR -> class_2561.method_43471("dorneno.background.custom_color");
            case GRADIENT -> class_2561.method_43471("dorneno.background.gradient");
            case GRADIENT_ANIMATED -> class_2561.method_43471("dorneno.background.gradient_animated");
        };
    }

    /**
     * Applies the action to each linked module's config. The rows that use it never write this
     * module's config directly.
     */
    private void forLinked(Consumer<ModuleConfig> action) {
        for (OverlayModule linked : module.linkedSettingsModules()) {
            action.accept(linked.config());
        }
    }

    /**
     * Steps through the enum order with wraparound: with five modes, stepping back from ordinal 0
     * gives (0 - 1) floorMod 5 = 4.
     */
    private static BackgroundMode nextBackgroundMode(BackgroundMode mode, int direction) {
        BackgroundMode[] v = BackgroundMode.values();
        return v[Math.floorMod(mode.ordinal() + direction, v.length)];
    }

    @Override
    public void method_25419() {
        closeToRevealed(parent, ConfigManager::save);
    }
}
