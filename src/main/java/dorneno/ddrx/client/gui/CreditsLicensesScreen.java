/*
 * Shows a centred panel with a title and wrapped credits text, plus a back button that returns to
 * the parent screen. The panel is drawn by registerScreenGlass and the text by
 * renderScreenContent. Each method works out the panel bounds on its own, so the two calculations
 * must stay in step. The body combines two translated segments around one styled, clickable name.
 */
package dorneno.ddrx.client.gui;

import java.net.URI;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.widget.PillButton;

/** Credits and third-party license screen. */
@Environment(EnvType.CLIENT)
public final class CreditsLicensesScreen extends DorneNoScreen {
    /**
     * Layout constants in GUI units: panel width, inner padding, panel top, space reserved at the
     * bottom for the button, and the gap under the title.
     */
    private static final int PANEL_W = 360;
    private static final int PAD = 16;
    private static final int CONTENT_TOP = 52;
    private static final int FOOTER_H = 40;
    private static final int TITLE_GAP = 10;

    private final class_437 parent;

    public CreditsLicensesScreen(class_437 parent) {
        super(class_2561.method_43473());
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // The button is 160 wide, centred, and sits 32 above the bottom edge; pressing it runs
        // method_25419 and so goes back to the parent.
        method_37063(new PillButton(field_22789 / 2 - 80, field_22790 - 32, 160, 22,
                class_2561.method_43471("gui.back"), this::method_25419).accent(true));
    }

    /**
     * The middle segment is coloured and gets a click event that opens a web address, so only that
     * name is clickable.
     */
    private static class_2561 creditsBody() {
        return class_2561.method_43473()
                .method_10852(class_2561.method_43471("dorneno.credits.body_prefix"))
                .method_10852(class_2561.method_43470("ReGlass").method_27694(s -> s
                        .method_36139(0xFF4A8CFF)
                        .method_30938(true)
                        .method_10958(new class_2558.class_10608(
                                URI.create("https://github.com/RedxAx/ReGlass")))))
                .method_10852(class_2561.method_43471("dorneno.credits.body_suffix"));
    }

    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        int panelX = field_22789 / 2 - PANEL_W / 2;
        // The panel stops 48 above the bottom, leaving room for the button; a height of 240 puts
        // the bottom at 192.
        int panelBottom = field_22790 - FOOTER_H - 8;
        UiChrome.container(gfx, panelX, CONTENT_TOP, panelX + PANEL_W, panelBottom, 12);
    }

    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        int panelX = field_22789 / 2 - PANEL_W / 2;
        int panelBottom = field_22790 - FOOTER_H - 8;
        int textLeft = panelX + PAD;
        int textRight = panelX + PANEL_W - PAD;
        int titleY = CONTENT_TOP + PAD;
        // The body starts below the title by the font's line height plus TITLE_GAP; with a line
        // height of 9 this is 52 + 16 + 9 + 10 = 87.
        int bodyTop = titleY + field_22793.field_2000 + TITLE_GAP;

        class_2561 title = DorneNoFonts.uiHeader(class_2561.method_43471("dorneno.credits.title"));
        DorneNoText.drawUiStringCentered(gfx, field_22793, title,
                field_22789 / 2, titleY, 0xFFE7EBF0, true, true);

        // Text is wrapped to the panel's inner width, 360 - 2 × 16 = 328.
        List<class_5481> lines = field_22793.method_1728(creditsBody(), textRight - textLeft);
        int lineY = bodyTop;
        for (class_5481 line : lines) {
            // Lines that would cross the bottom padding are dropped, not scrolled; at height 240,
            // drawing stops once lineY + 9 exceeds 176.
            if (lineY + field_22793.field_2000 > panelBottom - PAD) {
                break;
            }
            gfx.method_51430(field_22793, line, textLeft, lineY, 0xFFC7CDD6, false);
            // Each line is followed by 2 extra units of spacing.
            lineY += field_22793.field_2000 + 2;
        }
    }

    @Override
    public void method_25419() {
        closeToRevealed(parent);
    }
}
