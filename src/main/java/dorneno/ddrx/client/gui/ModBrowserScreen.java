/*
 * Shows a scrollable, searchable grid of module tiles, split into a group of HUD-element modules
 * and a group of all other modules. When no query is set, each group gets a section header.
 * method_25426 creates the search field, whose change callback lowercases the text and calls
 * rebuildTiles. rebuildTiles recomputes every GridEntry position in content coordinates and the
 * scroll bound. The two drawing paths and the click handler map between content and screen space
 * with the same SmoothScroll offset, so entries, scroll and searchBox are state they all share.
 * method_25419 returns to parent, passing ConfigManager::save along.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11905;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.SmoothScroll;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.GlassTextField;
import dorneno.ddrx.client.ui.widget.IconButton;
import dorneno.ddrx.client.ui.widget.ModTile;

@Environment(EnvType.CLIENT)
public final class ModBrowserScreen extends DorneNoScreen {
    private static final int TILE_W = 67;
    private static final int TILE_H = 49;
    private static final int GAP = 6;
    private static final int MARGIN = 14;
    private static final int SEARCH_H = 20;
    private static final int SEARCH_TOP = 36;
    private static final int SEARCH_GAP = 6;
    /**
     * Evaluates to 36 + 20 + 6 = 62, the top y of the tile area and the zero point of content
     * coordinates.
     */
    private static final int CONTENT_TOP = SEARCH_TOP + SEARCH_H + SEARCH_GAP;
    private static final int CONTENT_BOTTOM_MARGIN = 8;
    private static final int SCROLLBAR_W = 3;
    private static final int SCROLL_STEP = 28;
    private static final int SECTION_GAP = 16;
    private static final int SECTION_H = 12;

    private final class_437 parent;
    /**
     * Holds header rows (tile null, isTile false) and tile rows in layout order. rebuildTiles
     * clears and refills it on every rebuild.
     */
    private final List<GridEntry> entries = new ArrayList<>();
    /**
     * Kept lowercased and outlives each method_25426 call, which seeds the new searchBox from it.
     */
    private String searchQuery = "";
    private GlassTextField searchBox;
    private final SmoothScroll scroll = new SmoothScroll(SCROLL_STEP);
    private final WidgetHoverMotion searchHover = new WidgetHoverMotion();
    /**
     * Content y of the second section's header. It stays -1 when that header is not placed, either
     * because a query is set or because there are no non-HUD modules; drawFeatureHint checks for
     * this.
     */
    private int featureHeaderY = -1;

    public ModBrowserScreen(class_437 parent) {
        super(class_2561.method_43471("dorneno.browser.title"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        int searchX1 = containerX1();
        int searchX2 = containerX2();
        int searchW = searchX2 - searchX1;
        // The field starts 22 px right of the container edge, leaving room for the search icon
        // drawn at searchX1 + 8 in renderScreenContent.
        searchBox = new GlassTextField(this.field_22793, searchX1 + 22, SEARCH_TOP, searchW - 22, SEARCH_H,
                class_2561.method_43471("dorneno.browser.search"));
        searchBox.method_1880(48);
        // The text is set before the change callback is registered, so rebuildTiles is called
        // explicitly at the end instead.
        searchBox.method_1852(searchQuery);
        searchBox.setUiHint(class_2561.method_43471("dorneno.browser.search_hint"));
        searchBox.method_1863(text -> {
            // Lowercasing matches the lowercased display names in rebuildTiles, so filtering
            // ignores case.
            searchQuery = text.toLowerCase();
            rebuildTiles();
        });
        this.method_25429(searchBox);
        rebuildTiles();
    }

    /**
     * Resets the scroll on every rebuild, so each query change jumps back to the top.
     */
    private void rebuildTiles() {
        entries.clear();
        scroll.reset();
        featureHeaderY = -1;

        List<OverlayModule> overlay = new ArrayList<>();
        List<OverlayModule> normal = new ArrayList<>();
        for (OverlayModule m : OverlayModuleRegistry.all()) {
            if (!m.isShownInBrowser()) continue;
            String name = m.displayName().getString().toLowerCase();
            // Matching is a substring test on the display name; an empty query keeps every module
            // that is shown in the browser.
            if (!searchQuery.isEmpty() && !name.contains(searchQuery)) continue;
            if (m.isHudElement()) {
                overlay.add(m);
            } else {
                normal.add(m);
            }
        }

        // Example with width 427: availableW = 427 - 28 - 3 - 4 = 392, columns = 392 / 73 = 5,
        // gridW = 5 * 67 + 4 * 6 = 359, startX = (427 - 359) / 2 = 34. Math.max keeps at least one
        // column on narrow screens.
        int availableW = this.field_22789 - MARGIN * 2 - SCROLLBAR_W - 4;
        int columns = Math.max(1, availableW / (TILE_W + GAP));
        int gridW = columns * TILE_W + (columns - 1) * GAP;
        int startX = (this.field_22789 - gridW) / 2;
        int cursorY = CONTENT_TOP;

        if (!overlay.isEmpty()) {
            // Search results are listed without section headers.
            if (searchQuery.isEmpty()) {
                entries.add(new GridEntry(null, 0, cursorY, false, "dorneno.browser.section.overlay"));
                cursorY += SECTION_H + GAP;
            }
            cursorY = placeTiles(overlay, columns, startX, cursorY);
            cursorY += SECTION_GAP;
        }

        if (!normal.isEmpty()) {
            if (searchQuery.isEmpty()) {
                featureHeaderY = cursorY;
                entries.add(new GridEntry(null, 0, cursorY, false, "dorneno.browser.section.normal"));
                cursorY += SECTION_H + GAP;
            }
            cursorY = placeTiles(normal, columns, startX, cursorY);
        }

        // Example with height 240: visibleH = 240 - 62 - 8 = 170. If layout ended at cursorY 300,
        // content height is 238 and max scroll is 68; shorter content gives 0.
        int visibleH = this.field_22790 - CONTENT_TOP - CONTENT_BOTTOM_MARGIN;
        scroll.setMaxScroll(Math.max(0, cursorY - CONTENT_TOP - visibleH));
    }

    /**
     * Places tiles left to right, wrapping after the given number of columns, and returns the y
     * just below the last row. An empty list returns cursorY unchanged.
     */
    private int placeTiles(List<OverlayModule> modules, int columns, int startX, int cursorY) {
        int col = 0;
        int rowTop = cursorY;
        for (OverlayModule module : modules) {
            int baseX = startX + col * (TILE_W + GAP);
            int baseY = rowTop;
            ModuleConfig cfg = module.config();
            ModuleAvailability avail = module.availability();
            boolean available = avail.isAvailable();
            // Unavailable modules get the "unavailable" subtitle; available ones get the text from
            // method_43473.
            class_2561 subtitle = available ? class_2561.method_43473() : class_2561.method_43471("dorneno.browser.unavailable");
            ModTile tile = new ModTile(baseX, baseY, TILE_W, TILE_H, module.displayName(),
                    iconFor(module.id()), cfg.enabled, available, subtitle, module::setEnabled,
                    () -> closeWithAnimation(() -> field_22787.method_1507(new ModuleDetailScreen(this, module))));
            entries.add(new GridEntry(tile, baseX, baseY, true, null));
            if (++col >= columns) {
                col = 0;
                rowTop += TILE_H + GAP;
            }
        }
        // A partly filled last row still needs its height added. A full row was already advanced
        // inside the loop.
        if (col > 0) rowTop += TILE_H + GAP;
        return rowTop;
    }

    private int containerX1() { return 8; }
    /**
     * Evaluates to 56, the bottom of the search row, so the container starts right under the
     * search field.
     */
    private int containerY1() { return SEARCH_TOP + SEARCH_H; }
    private int containerX2() { return this.field_22789 - MARGIN + GAP - SCROLLBAR_W - 4; }
    private int containerY2() { return this.field_22790 - CONTENT_BOTTOM_MARGIN; }

    /**
     * Draws the container and search chrome. renderScreenContent draws the search chrome again
     * itself only when usesGpuGlass() is false.
     */
    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        UiChrome.container(gfx, containerX1(), containerY1(), containerX2(), containerY2(), 10);
        updateSearchHover(mouseX, mouseY);
        drawSearchFieldChrome(gfx);
    }

    private void updateSearchHover(int mouseX, int mouseY) {
        int x1 = containerX1();
        int x2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = y1 + SEARCH_H;
        boolean motion = UiMotion.uiMotionEnabled();
        boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
        // The highlight stays on while the cursor is over the field or while
        // searchBox.method_25370() is true. The null check covers calls before method_25426 has
        // created the field.
        searchHover.update(hovered || (searchBox != null && searchBox.method_25370()), motion);
    }

    private void drawSearchFieldChrome(class_332 gfx) {
        int x1 = containerX1();
        int x2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = y1 + SEARCH_H;
        float hover = searchHover.progress();
        int fill = WidgetHoverMotion.brightenOnHover(UiChrome.FIELD_FILL, hover);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, 10,
                fill, UiChrome.FIELD_BORDER, 1);
    }

    @Override
    protected void prepareFrameAnimations() {
        scroll.tick();
    }

    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        float scrollOffset = scroll.offset();
        int clipBottom = containerY2();
        withScrollClip(gfx, containerX1() + 4, CONTENT_TOP, containerX2() - 4, clipBottom, scrollOffset,
                contentGfx -> {
                    // Tiles keep content coordinates, so the mouse y is shifted by the rounded
                    // offset to hover-test them.
                    int adjustedMY = mouseY + Math.round(scrollOffset);
                    for (GridEntry e : entries) {
                        if (!e.isTile) continue;
                        float screenY = e.baseY - scrollOffset;
                        // Skips tiles that lie wholly above CONTENT_TOP or start below the clip
                        // bottom.
                        if (screenY + TILE_H < CONTENT_TOP || screenY > clipBottom) continue;
                        e.tile.method_25394(contentGfx, mouseX, adjustedMY, partialTick);
                    }
                });
    }

    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        updateSearchHover(mouseX, mouseY);
        if (!MenuChromeRenderer.usesGpuGlass()) drawSearchFieldChrome(gfx);

        int searchX1 = containerX1();
        int searchX2 = containerX2();
        int y1 = SEARCH_TOP;
        int y2 = y1 + SEARCH_H;
        boolean motion = UiMotion.uiMotionEnabled();
        boolean pushed = searchHover.pushTransform(gfx, searchX1, y1, searchX2, y2, motion);
        int iconSize = 10;
        int iconY = y1 + (SEARCH_H - iconSize) / 2;
        // The search icon is vertically centred in the 20 px row: 36 + (20 - 10) / 2 = 41.
        DorneNoIcons.search(gfx, searchX1 + 8, iconY, iconSize, 0xFF9AA3AE);

        // Bounds are re-applied every frame from the current width.
        searchBox.place(searchX1 + 22, SEARCH_TOP, searchX2 - searchX1 - 22, SEARCH_H);
        // The field is clipped to the inner area of the search row, and the matching method_44380
        // follows right after drawing.
        gfx.method_44379(searchX1 + 22, y1 + 1, searchX2 - 2, y2 - 1);
        searchBox.method_25394(gfx, mouseX, mouseY, partialTick);
        gfx.method_44380();
        searchHover.popTransform(gfx, pushed);

        float scrollOffset = scroll.offset();
        int clipBottom = containerY2();

        gfx.method_44379(containerX1() + 4, CONTENT_TOP, containerX2() - 4, clipBottom);
        gfx.method_51448().pushMatrix();
        gfx.method_51448().translate(0.0F, -scrollOffset);

        int adjustedMY = mouseY + Math.round(scrollOffset);
        for (GridEntry e : entries) {
            float screenY = e.baseY - scrollOffset;
            // The margin includes SECTION_H so header rows are culled as loosely as tiles.
            if (screenY + TILE_H + SECTION_H < CONTENT_TOP || screenY > clipBottom) continue;
            if (!e.isTile) {
                // The second section's header and divider are drawn brighter than the first
                // section's.
                int headerColor = "dorneno.browser.section.normal".equals(e.sectionKey)
                        ? 0xFFD7E4F2 : 0xFF8A93A0;
                class_2561 header = DorneNoFonts.uiHeader(class_2561.method_43471(e.sectionKey)
                        .method_27694(s -> s.method_36139(headerColor)));
                gfx.method_51439(this.field_22793, header, MARGIN, e.baseY + 2, headerColor, false);
                // The divider starts 6 px after the header text and ends before the scrollbar
                // strip.
                int labelRight = MARGIN + this.field_22793.method_27525(header) + 6;
                int lineTop = e.baseY + this.field_22793.field_2000 / 2;
                int lineRight = this.field_22789 - MARGIN - SCROLLBAR_W - 4;
                gfx.method_25294(labelRight, lineTop, lineRight, lineTop + 1,
                        "dorneno.browser.section.normal".equals(e.sectionKey) ? 0x40D7E4F2 : 0x20FFFFFF);
                continue;
            }
            e.tile.method_25394(gfx, mouseX, adjustedMY, partialTick);
        }

        // The matrix push and the clip are undone in reverse order of setup.
        gfx.method_51448().popMatrix();
        gfx.method_44380();

        if (scroll.canScroll()) {
            drawScrollbar(gfx, clipBottom, scrollOffset);
        }

        drawFeatureHint(gfx, clipBottom, scrollOffset);
    }

    private void drawFeatureHint(class_332 gfx, int clipBottom, float scrollOffset) {
        // The hint appears only when the second section's header exists and the content can
        // scroll.
        if (featureHeaderY < 0 || !scroll.canScroll()) return;
        float headerScreenY = featureHeaderY - scrollOffset;
        // Returns once the header's screen y is at or above clipBottom - 18, so the hint hides as
        // soon as that header nears the visible area.
        if (headerScreenY <= clipBottom - 18) return;
        int x1 = containerX1() + 8;
        int x2 = containerX2() - 8;
        int y2 = clipBottom - 4;
        int y1 = y2 - 22;
        GlassPanel.fillRounded(gfx, x1, y1, x2, y2, 8, 0xB018222C);
        int icon = 12;
        DorneNoIcons.chevronDown(gfx, (x1 + x2 - icon) / 2, y1 + 2, icon, 0xFFE8EEF5);
        class_2561 hint = DorneNoFonts.ui(class_2561.method_43471("dorneno.browser.scroll_features"));
        gfx.method_27534(this.field_22793, hint, (x1 + x2) / 2, y1 + 13, 0xFFD5DEE8);
    }

    private void drawScrollbar(class_332 gfx, int clipBottom, float scrollOffset) {
        int trackH = clipBottom - CONTENT_TOP;
        float maxScroll = scroll.maxScroll();
        // Example: clipBottom 232 gives trackH 170. With maxScroll 68, barH = 28900 / 238 ≈ 121,
        // and at full offset barY = 62 + 68 * 49 / 68 = 111, so the bar ends at 232. The bar is
        // never shorter than 20 px.
        int barH = Math.max(20, (int) (trackH * trackH / (trackH + maxScroll)));
        int barY = CONTENT_TOP + (int) (scrollOffset * (trackH - barH) / maxScroll);
        int barX = this.field_22789 - SCROLLBAR_W - 2;
        GlassPanel.fillRounded(gfx, barX, barY, barX + SCROLLBAR_W, barY + barH, 1,
                0x60FFFFFF);
    }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Search area
        if (event.comp_4799() >= SEARCH_TOP && event.comp_4799() < SEARCH_TOP + SEARCH_H) {
            searchBox.method_25348(event, doubleClick);
            method_25395(searchBox);
            return true;
        }
        // Tile grid
        int clipBottom = containerY2();
        // Only when event.method_74245() is 0 and y is strictly inside the tile area; the screen y
        // is then converted to content y.
        if (event.method_74245() == 0 && event.comp_4799() > CONTENT_TOP && event.comp_4799() < clipBottom) {
            double contentY = event.comp_4799() + scroll.offset();
            for (GridEntry e : entries) {
                if (!e.isTile) continue;
                double lx = event.comp_4798() - e.baseX;
                double ly = contentY - e.baseY;
                if (lx >= 0 && lx < TILE_W && ly >= 0 && ly < TILE_H) {
                    // The first tile that contains the point gets the click in tile-local
                    // coordinates; header rows are never hit-tested.
                    e.tile.handleClick(lx, ly);
                    return true;
                }
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Every wheel event is consumed, and only its vertical component moves the scroll.
        scroll.onWheel(scrollY);
        return true;
    }

    @Override
    public boolean method_25404(class_11908 event) {
        // Keys go to the search field first when it is method_25399(); unhandled keys fall through
        // to super.
        if (this.method_25399() == searchBox && searchBox.method_25404(event)) {
            return true;
        }
        return super.method_25404(event);
    }

    @Override
    public boolean method_25400(class_11905 event) {
        if (this.method_25399() == searchBox) {
            // While the search field is method_25399(), its result is returned directly and super
            // is never reached.
            return searchBox.method_25400(event);
        }
        return super.method_25400(event);
    }

    private static IconButton.IconPainter iconFor(String moduleId) {
        // Unknown ids fall back to the grid icon; "waypoints" reuses the coordinates icon.
        return switch (moduleId) {
            case "fps" -> DorneNoIcons::fps;
            case "ping" -> DorneNoIcons::ping;
            case "coordinates" -> DorneNoIcons::coordinates;
            case "armor" -> DorneNoIcons::armorSlot;
            case "wasd" -> DorneNoIcons::wasd;
            case "cps" -> DorneNoIcons::cps;
            case "effects" -> DorneNoIcons::effect;
            case "shortcuts" -> DorneNoIcons::shortcuts;
            case "crosshair" -> DorneNoIcons::crosshair;
            case "simple_f5" -> DorneNoIcons::perspective;
            case "zoom" -> DorneNoIcons::zoom;
            case "block_overlay" -> DorneNoIcons::blockOverlay;
            case "motion_blur" -> DorneNoIcons::motionBlur;
            case "fullbright" -> DorneNoIcons::fullbright;
            case "adaptive_chunks" -> DorneNoIcons::adaptiveChunks;
            case "custom_gui" -> DorneNoIcons::customGui;
            case "custom_scoreboard" -> DorneNoIcons::scoreboard;
            case "custom_chat" -> DorneNoIcons::customChat;
            case "auto_borderless_fullscreen" -> DorneNoIcons::fullscreen;
            case "waypoints" -> DorneNoIcons::coordinates;
            case "get_direction" -> DorneNoIcons::getDirection;
            case "compass" -> DorneNoIcons::compass;
            case "usage" -> DorneNoIcons::usage;
            case "minimap" -> DorneNoIcons::minimap;
            case "saturation" -> DorneNoIcons::saturation;
            default -> DorneNoIcons::grid;
        };
    }

    @Override
    public void method_25419() {
        // Returns to parent through closeToRevealed, passing ConfigManager::save as its callback.
        closeToRevealed(parent, ConfigManager::save);
    }

    /**
     * Header entries carry a null tile, baseX 0 and a section key; tile entries carry a null
     * section key.
     */
    @Environment(EnvType.CLIENT)
    private record GridEntry(ModTile tile, int baseX, int baseY, boolean isTile, String sectionKey) {}
}
