/*
 * Builds and drives a scrollable settings page over the shared config from ConfigManager.get().
 * method_25426 rebuilds every row and stores each widget with its unscrolled position in
 * settingsEntries and each caption in labelRows, while computeLayout supplies the column and
 * scroll-window coordinates. Drawing shifts the rows by the SmoothScroll offset inside a clip
 * region, and mouse handlers add the same offset to event y so hit tests match what is drawn. A
 * press on a row captures that widget in pointerWidget so drag and release go to it, and the
 * colour picker popup takes input first while it is visible. Closing returns to parent and hands
 * ConfigManager.save to closeToRevealed.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_5481;
import net.minecraft.class_7919;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.OverlayPresets;
import dorneno.ddrx.client.config.SurfaceDesign;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.widget.ColorPickerPopup;
import dorneno.ddrx.client.ui.widget.PillButton;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

/** Standalone settings screen for actual configuration values. */
@Environment(EnvType.CLIENT)
public final class DorneNoSettingsScreen extends DorneNoScreen {
	/**
	 * Smallest gap between the screen edges and the glass container, applied in containerX1.
	 */
	private static final int MARGIN = 14;
	/**
	 * A row is ROW_WIDTH wide: the first LABEL_WIDTH pixels hold the caption and the remaining 150
	 * hold the field widget.
	 */
	private static final int ROW_WIDTH = 300;
	private static final int LABEL_WIDTH = 150;
	/**
	 * Used both as the vertical step between rows and as the assumed row height in the visibility
	 * tests.
	 */
	private static final int ROW_HEIGHT = 26;
    private static final int ROW_GAP = 6;
	private static final int CONTENT_TOP = 44;

    /**
     * Space below the container; the back button sits 6 px down into it.
     */
    private static final int FOOTER_H = 36;

    private static final int SCROLLBAR_W = 3;
    /**
     * Passed to SmoothScroll as its step, so the step equals one row height.
     */
    private static final int SCROLL_STEP = ROW_HEIGHT;

    private static final int INNER_PAD = 8;

    private final class_437 parent;
    /**
     * Widgets paired with their content-space position; scrolling never moves the widgets
     * themselves, only the drawing and the mouse coordinates.
     */
    private final List<SettingsEntry> settingsEntries = new ArrayList<>();
    private final List<LabelRow> labelRows = new ArrayList<>();
    private ValueStepper uiStyleStepper;
    private final ColorPickerPopup uiColorPicker = new ColorPickerPopup();
    /**
     * Content y where the wrapped graphics status reason is drawn; 42 px are reserved for it.
     */
    private int graphicsStatusY;
    private ToggleSwitch connectToggle;
    private ToggleSwitch styleOverrideToggle;

    // Footer buttons
    private PillButton creditsButton;
    private PillButton copyLogsButton;
    private PillButton backButton;

    /**
     * Entry hit by the last press inside the scroll window; drags and the release are routed to
     * it, and the release clears it.
     */
    private SettingsEntry pointerWidget;

    /**
     * scrollTop and scrollBottom are the screen-y limits of the visible window; containerBottom is
     * the lower edge of the glass container.
     */
    private int scrollTop, scrollBottom, containerBottom;
    private int panelX, fieldX, fieldWidth, settingsBottom;
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    /**
     * Switches the copy-logs label to its done text; cleared on every rebuild.
     */
    private boolean logsCopiedFlash;

	public DorneNoSettingsScreen(class_437 parent) {
        super(class_2561.method_43471("dorneno.settings.title"), false);
		this.parent = parent;
	}

	@Override
	protected void method_25426() {
        super.method_25426();
        // The lists must be emptied because this method can run again on the same instance;
        // otherwise every row would be added twice.
        settingsEntries.clear();
        labelRows.clear();
        scroll.reset();
        logsCopiedFlash = false;
        computeLayout();
		var config = ConfigManager.get();
        // y is a cursor in content space that starts at scrollTop, so with zero offset the first
        // row sits at the top of the window.
        int y = scrollTop;

        // Language
        addLabel(class_2561.method_43471("dorneno.settings.language"), y);
        // Either direction applies the neighbouring language, and its callback replaces this
        // screen with a fresh instance for the same parent so every caption is rebuilt in the new
        // language.
        addEntry(new ValueStepper(fieldX, y, fieldWidth, 20,
                () -> class_2561.method_43470(LanguageSwitcher.current(field_22787).displayName()),
                () -> {
                    DorneNoLanguage language = LanguageSwitcher.current(field_22787).next();
                    LanguageSwitcher.apply(field_22787, language, () -> {
                        field_22787.method_1507(new DorneNoSettingsScreen(parent));
                    });
                },
                () -> {
                    DorneNoLanguage language = LanguageSwitcher.current(field_22787).previous();
                    LanguageSwitcher.apply(field_22787, language, () -> {
                        field_22787.method_1507(new DorneNoSettingsScreen(parent));
                    });
                }), y);
        y += ROW_HEIGHT + ROW_GAP;

        // Full-width stepper with no caption row; the stored value passes through
        // SurfaceDesign.orDefault before it is cycled by +1 or -1.
        addEntry(new ValueStepper(panelX, y, ROW_WIDTH, 20,
                () -> class_2561.method_43470("UI design: ")
                        .method_10852(SurfaceDesign.orDefault(config.uiSurfaceDesign).label()),
                () -> config.uiSurfaceDesign = SurfaceDesign.orDefault(config.uiSurfaceDesign).cycle(1),
                () -> config.uiSurfaceDesign = SurfaceDesign.orDefault(config.uiSurfaceDesign).cycle(-1)), y);
        y += ROW_HEIGHT + ROW_GAP;

        addLabel(class_2561.method_43470("UI highlight color"), y);
        // colorY is a fixed copy for the lambda because y keeps moving. The popup opens at the
        // button's drawn position: with colorY 116 and offset 30.4, round gives 30, so it opens at
        // 86.
        int colorY = y;
        addEntry(new PillButton(fieldX, y, fieldWidth, 20, class_2561.method_43470("Choose color"), () ->
                uiColorPicker.open(fieldX, colorY - Math.round(scroll.offset()), fieldWidth, 20, config.uiHighlightColor, true,
                        color -> config.uiHighlightColor = color,
                        field_22789, field_22790)), y);
        y += ROW_HEIGHT + ROW_GAP;

        // Enable enhanced graphics.
        PillButton activateStyles = new PillButton(panelX, y, ROW_WIDTH, 22,
                class_2561.method_43471(config.advancedStylesEnabled
                        ? "dorneno.graphics.deactivate" : "dorneno.graphics.activate"),
                () -> {
                    config.advancedStylesEnabled = !config.advancedStylesEnabled;
                    ConfigManager.save();
                    method_41843();
                });
        addEntry(activateStyles, y);
        y += ROW_HEIGHT + ROW_GAP;

        // When enhanced graphics are enabled, offer a graphics-engine cycler.
        uiStyleStepper = null;
        if (config.advancedStylesEnabled) {
            addLabel(class_2561.method_43471("dorneno.settings.ui_style"), y);
            uiStyleStepper = new ValueStepper(fieldX, y, fieldWidth, 20,
                    () -> class_2561.method_43471(UiGraphicsStatus.effectiveStyle().translationKey()),
                    () -> UiGraphicsStatus.cycle(false),
                    () -> UiGraphicsStatus.cycle(true));
            addEntry(uiStyleStepper, y);
            // No ROW_GAP here because the status block follows directly.
            y += ROW_HEIGHT;
        }

        // Reserve space for the wrapped lines of the graphics status reason.
        graphicsStatusY = y;
        // With a line height of 9, the render loop draws reason lines at +0, +10, +20 and +30,
        // then stops because +40 reaches the +33 limit, so at most four lines fit in these 42 px.
        y += 42;

        // Each step stores the next or previous preset and then applies it immediately through
        // OverlayPresets.apply.
        if (config.advancedStylesEnabled) {
            addLabel(class_2561.method_43471("dorneno.settings.overlay_preset"), y);
            addEntry(new ValueStepper(fieldX, y, fieldWidth, 20,
                    () -> class_2561.method_43471(config.overlayStylePreset.translationKey()),
                    () -> { config.overlayStylePreset = config.overlayStylePreset.next();
                            OverlayPresets.apply(config.overlayStylePreset); },
                    () -> { config.overlayStylePreset = config.overlayStylePreset.previous();
                            OverlayPresets.apply(config.overlayStylePreset); }), y);
            y += ROW_HEIGHT + ROW_GAP;
        }

        addLabel(class_2561.method_43471("dorneno.settings.connect_overlays"), y);
        // The 40 px toggle is right-aligned in the field column. Turning it off also clears
        // differentStyleOverride and resets the override toggle without firing its callback, then
        // refreshes that toggle's enabled state.
        connectToggle = new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20, config.connectAdjacentOverlays, value -> {
            config.connectAdjacentOverlays = value;
            if (!value) {
                config.differentStyleOverride = false;
                if (styleOverrideToggle != null) styleOverrideToggle.setValueQuietly(false);
            }
            updateStyleOverrideToggleState(config);
        });
        addEntry(connectToggle, y);
        y += ROW_HEIGHT + ROW_GAP;

        addLabel(class_2561.method_43471("dorneno.settings.different_style_override"), y);
        // Writes the config directly; whether it can be used is controlled by
        // updateStyleOverrideToggleState.
        styleOverrideToggle = new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20, config.differentStyleOverride,
                value -> config.differentStyleOverride = value);
        addEntry(styleOverrideToggle, y);
        y += ROW_HEIGHT + ROW_GAP;

        addLabel(class_2561.method_43471("dorneno.settings.overlay_animations"), y);
        addEntry(new ToggleSwitch(fieldX + fieldWidth - 40, y, 40, 20, config.overlayAnimationsEnabled,
                value -> config.overlayAnimationsEnabled = value), y);
        // An extra 6 px separates the footer buttons from the settings rows.
        y += ROW_HEIGHT + ROW_GAP + 6;


        // min(292, 260) gives 260, so the footer buttons are centred at panelX + 20.
        int footerBtnW = Math.min(ROW_WIDTH - 8, 260);
        int footerBtnX = panelX + (ROW_WIDTH - footerBtnW) / 2;
        // Scrolls with the content, unlike the back button, and opens the credits screen with this
        // screen as its parent once the close animation ends.
        creditsButton = new PillButton(footerBtnX, y, footerBtnW, 22,
                class_2561.method_43471("dorneno.settings.credits_licenses"),
                () -> closeWithAnimation(() -> field_22787.method_1507(new CreditsLicensesScreen(this))));
        addEntry(creditsButton, y);
        y += 28;

        // The label supplier is read on each use, so after a click the done text shows until the
        // next rebuild.
        copyLogsButton = new PillButton(footerBtnX, y, footerBtnW, 22,
                () -> logsCopiedFlash
                        ? class_2561.method_43471("dorneno.settings.copy_logs.done").getString()
                        : class_2561.method_43471("dorneno.settings.copy_logs").getString(),
                () -> {
                    DiagnosticsLog.copyToClipboard();
                    logsCopiedFlash = true;
                });
        addEntry(copyLogsButton, y);
        y += 30;

        settingsBottom = y;
        // This reduces to settingsBottom - scrollBottom, floored at 0. For example, a height of
        // 240 gives scrollBottom 196, so a settingsBottom of 460 allows 264 px of scrolling.
        scroll.setMaxScroll(Math.max(0, settingsBottom - scrollTop - (scrollBottom - scrollTop)));

        // Runs after both toggles exist so the override toggle starts disabled when connecting is
        // off.
        updateStyleOverrideToggleState(config);

        // Added with method_37063 rather than addEntry, so it stays fixed in the footer and
        // ignores the scroll offset.
        int backY = field_22790 - FOOTER_H + 6;
        backButton = new PillButton(field_22789 / 2 - 100, backY, 200, 22,
                class_2561.method_43471("gui.back"), this::method_25419).accent(true);
        method_37063(backButton);
    }

    /**
     * All positions derive from field_22789 and field_22790. For example, a value of 400 for
     * field_22789 gives panelX 50, fieldX 200 and fieldWidth 150.
     */
    private void computeLayout() {
        panelX = field_22789 / 2 - ROW_WIDTH / 2;
        fieldX = panelX + LABEL_WIDTH;
        fieldWidth = ROW_WIDTH - LABEL_WIDTH;
        scrollTop = CONTENT_TOP + 8;
        containerBottom = field_22790 - FOOTER_H;
        scrollBottom = containerBottom - INNER_PAD;
    }

    private void addLabel(class_2561 label, int y) {
        labelRows.add(new LabelRow(label, y));
    }

    private void addEntry(class_339 widget, int y) {
        settingsEntries.add(new SettingsEntry(widget, widget.method_46426(), y));
    }

    /**
     * Centres a 480 px container, with MARGIN as the lower limit. A value of 854 gives 187; a
     * value of 400 gives -40, which is raised to 14.
     */
    private int containerX1() { return Math.max(MARGIN, (field_22789 - 480) / 2); }
    private int containerX2() { return field_22789 - containerX1(); }

    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        UiChrome.container(gfx, containerX1(), CONTENT_TOP - 6, containerX2(), containerBottom, 10);
    }

    @Override
    protected void prepareFrameAnimations() {
        // Advances the smooth scroll once per frame before any drawing reads offset().
        scroll.tick();
        if (uiStyleStepper != null) {
            // The style stepper is enabled only while glass is available, and its tooltip shows
            // the current status details.
            uiStyleStepper.field_22763 = UiGraphicsStatus.glassAvailable();
            uiStyleStepper.method_47400(class_7919.method_47407(UiGraphicsStatus.details()));
        }
    }

    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Uses the same visibility test as renderScreenContent so the glass pass and the normal
        // pass draw the same rows.
        float scrollOffset = scroll.offset();
        int scissorLeft = containerX1() + 4;
        int scissorRight = containerX2() - 4;
        withScrollClip(gfx, scissorLeft, scrollTop, scissorRight, scrollBottom, scrollOffset, clipGfx -> {
            // The mouse y is moved into content space so widgets drawn at their base positions
            // under the translated matrix test hover correctly.
            int adjustedMY = mouseY + Math.round(scrollOffset);
            for (SettingsEntry entry : settingsEntries) {
                float sy = entry.baseY() - scrollOffset;
                // A row is drawn if any part of it overlaps the window: its bottom is below
                // scrollTop and its top is above scrollBottom.
                if (sy + ROW_HEIGHT > scrollTop && sy < scrollBottom) {
                    entry.widget().method_25394(clipGfx, mouseX, adjustedMY, partialTick);
                }
            }
        });
    }

    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        float scrollOffset = scroll.offset();
        int scissorLeft = containerX1() + 4;
        int scissorRight = containerX2() - 4;

        // Clip first, then translate by the negative offset; the pop and the clip release further
        // down must match these calls.
        gfx.method_44379(scissorLeft, scrollTop, scissorRight, scrollBottom);
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(0.0F, -scrollOffset);

        int adjustedMY = mouseY + Math.round(scrollOffset);
        for (SettingsEntry entry : settingsEntries) {
            float sy = entry.baseY() - scrollOffset;
            if (sy + ROW_HEIGHT > scrollTop && sy < scrollBottom) {
                entry.widget().method_25394(gfx, mouseX, adjustedMY, partialTick);
            }
        }

        for (LabelRow row : labelRows) {
            float sy = row.y() - scrollOffset;
            if (sy + field_22793.field_2000 > scrollTop && sy < scrollBottom) {
                int labelColor = 0xFFC7CDD6;
                // The override caption is found by comparing resolved strings and is dimmed while
                // its toggle is disabled.
                if (row.label().getString().equals(
                        class_2561.method_43471("dorneno.settings.different_style_override").getString())
                        && styleOverrideToggle != null && !styleOverrideToggle.field_22763) {
                    labelColor = 0xFF6C7684;
                }
                // Drawn at the base y because the matrix already applies the scroll, and lowered 6
                // px beside the 20 px widget.
                DorneNoText.drawUiString(gfx, field_22793, row.label(), panelX, row.y() + 6, labelColor, false, false);
            }
        }

        class_2561 graphicsReason = UiGraphicsStatus.reason();
        int reasonY = graphicsStatusY;
        // Wrapped to ROW_WIDTH and drawn inside the translated region, so the reason scrolls with
        // the rows.
        for (class_5481 line : field_22793.method_1728(graphicsReason, ROW_WIDTH)) {
            gfx.method_51430(field_22793, line, panelX, reasonY, 0xFF9AA3AE, false);
            reasonY += field_22793.field_2000 + 1;
            if (reasonY >= graphicsStatusY + 33) {
                break;
            }
        }

        gfx.method_51448().popMatrix();
        gfx.method_44380();

        if (scroll.canScroll()) {
            float maxScroll = scroll.maxScroll();
            int trackH = scrollBottom - scrollTop;
            // Bar length is trackH² / (trackH + maxScroll), at least 20. With trackH 144 and
            // maxScroll 264, this gives 20736 / 408, which truncates to 50. At full offset the bar
            // ends exactly at the bottom of the track.
            int barH = Math.max(20, (int) ((trackH * trackH) / (trackH + maxScroll)));
            int barY = scrollTop + (int) (scrollOffset * (trackH - barH) / maxScroll);
            int barX = field_22789 - SCROLLBAR_W - 2;
            GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1, 0x60FFFFFF);
        }

        // Drawn after the clip and matrix are released, so the popup is in screen space and above
        // every row.
        uiColorPicker.tick();
        uiColorPicker.render(gfx, field_22793, mouseX, mouseY, partialTick);
    }

    /**
     * Adds the scroll offset to y and keeps the other two components, moving the event into the
     * content space where the widgets sit.
     */
    private class_11909 adjust(class_11909 event) {
        return new class_11909(event.comp_4798(), event.comp_4799() + scroll.offset(), event.comp_4800());
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // While the popup is open, every click is consumed: clicks the picker handles stay there,
        // a click outside closes it, and rows never receive the click.
        if (uiColorPicker.isVisible()) {
            if (uiColorPicker.mouseClicked(event, doubleClick)) return true;
            if (!uiColorPicker.contains(event.comp_4798(), event.comp_4799())) {
                uiColorPicker.close();
            }
            return true;
        }
        pointerWidget = null;
        // Only clicks strictly inside the scroll window are tested against rows. The first entry
        // whose box contains the point gets the click, and that result is returned.
        if (event.comp_4799() > scrollTop && event.comp_4799() < scrollBottom && event.comp_4798() > containerX1() && event.comp_4798() < containerX2()) {
            var adj = adjust(event);
            for (SettingsEntry entry : settingsEntries) {
                double lx = adj.comp_4798() - entry.baseX();
                double ly = adj.comp_4799() - entry.baseY();
                if (lx >= 0 && lx < entry.widget().method_25368() && ly >= 0 && ly < entry.widget().method_25364()) {
                    pointerWidget = entry;
                    return entry.widget().method_25402(adj, doubleClick);
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        // The popup gets drags first, then the widget captured on press.
        if (uiColorPicker.mouseDragged(event, dragX, dragY)) return true;
        if (pointerWidget != null) return pointerWidget.widget().method_25403(adjust(event), dragX, dragY);
        return super.method_25403(event, dragX, dragY);
    }

    @Override
    public boolean method_25406(class_11909 event) {
        if (uiColorPicker.mouseReleased(event)) return true;
        if (pointerWidget != null) {
            // The captured widget is released after it handles the event, whether or not it
            // handled it.
            boolean handled = pointerWidget.widget().method_25406(adjust(event));
            pointerWidget = null;
            return handled;
        }
        return super.method_25406(event);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // A wheel event inside the container and the window scrolls the rows and is consumed.
        if (mouseX >= containerX1() && mouseX <= containerX2()
                && mouseY >= scrollTop && mouseY <= scrollBottom) {
            scroll.onWheel(scrollY);
            return true;
        }
        return super.method_25401(mouseX, mouseY, scrollX, scrollY);
    }

    /**
     * The override toggle's enabled flag mirrors connectAdjacentOverlays; when connecting is off,
     * its value is also forced to false without firing its callback.
     */
    private void updateStyleOverrideToggleState(DorneNoConfig config) {
        if (styleOverrideToggle == null) return;
        styleOverrideToggle.field_22763 = config.connectAdjacentOverlays;
        if (!config.connectAdjacentOverlays) styleOverrideToggle.setValueQuietly(false);
    }

    @Override
    public void method_25419() { closeToRevealed(parent, ConfigManager::save); }

    @Environment(EnvType.CLIENT)
    private record SettingsEntry(class_339 widget, int baseX, int baseY) {}

    @Environment(EnvType.CLIENT)
    private record LabelRow(class_2561 label, int y) {}

}
