/*
 * Runs an overlay layout editor. Each frame it recomputes the centered logo pill and nav row,
 * rebuilds the HUD panels to draw from the module registry, and records each panel's screen
 * rectangle in a map that the mouse handlers read. A press near a panel corner starts a resize. A
 * press inside a panel starts a drag or, on double-click, opens that module's detail screen. Drag
 * events write the module config's scale or normalized position directly, and release ends the
 * gesture and saves the config.
 */
package dorneno.ddrx.client.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.OverlayPanelAnimator;
import dorneno.ddrx.client.render.OverlayPanelLayout;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.DorneNoText;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUniforms;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPhysics;
import dorneno.ddrx.client.ui.BrandWordmark;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.DorneNoScreen;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;
import dorneno.ddrx.client.ui.widget.IconButton;

/**
 * Overlay editor over a partially visible world: drag and resize panels, top nav (double-click a panel for detail).
 */
@Environment(EnvType.CLIENT)
public final class OverlayEditorScreen extends DorneNoScreen {
    /**
     * PADDING is the inset from a panel's top-left to where its module content starts; the
     * direction_info click test in method_25402 uses the same inset, so both depend on this value.
     */
    private static final int PADDING = 4;
    private static final int NAV_SIZE = 22;
    private static final int NAV_GAP = 8;
    private static final int LOGO_PAD_X = 14;
    private static final int LOGO_PAD_Y = 7;
    private static final int LOGO_TO_NAV_GAP = 12;
    /**
     * HANDLE_SIZE is the drawn corner square, while HANDLE_HIT is the larger square used for hit
     * tests, so a press up to 3 px beyond each side of a drawn handle still starts a resize.
     */
    private static final int HANDLE_SIZE = 8;
    private static final int HANDLE_HIT = 14;
    private static final int HOVER_BORDER = 0x667EB8FF;
    private static final int DRAG_BORDER = 0xFF7EB8FF;
    private static final int HANDLE_COLOR = 0xFF1E3A8A;

    /**
     * Maps module id to {x1, y1, x2, y2} of each drawn panel in screen pixels;
     * updateBoundsAndHover clears and refills it every frame, and method_25402 reads it to
     * hit-test panels.
     */
    private final Map<String, int[]> bounds = new HashMap<>();
    private String draggingId;
    private String hoveredId;
    private String resizingId;
    /**
     * Holds a corner index as returned by hitResizeCorner (0 top-left, 1 top-right, 2 bottom-left,
     * 3 bottom-right), or -1 when no resize is active.
     */
    private int resizeCorner = -1;
    private float resizeStartScale;
    /**
     * Scale and pointer-to-anchor distance captured at press time; each drag event multiplies
     * resizeStartScale by the ratio of the current distance to this one.
     */
    private double resizeStartDist;
    /**
     * The anchor is the corner opposite the grabbed one and stays fixed for the whole resize.
     */
    private int resizeAnchorX;
    private int resizeAnchorY;
    /**
     * Pointer offset from the panel's top-left at press time, subtracted on every drag so the
     * panel keeps its grip point instead of jumping its corner under the pointer.
     */
    private int dragOffsetX;
    private int dragOffsetY;

    /**
     * Logo pill and nav row geometry, recomputed by computeChromeLayout on init and at the start
     * of every render.
     */
    private int logoPillX;
    private int logoPillY;
    private int logoPillW;
    private int logoPillH;
    private int navX;
    private int navY;

    /**
     * Rebuilt on each render by refreshEditorDrawStates; starting empty means anything drawn
     * before the first refresh shows no panels.
     */
    private List<OverlayPanelLayout.DrawState> editorDrawStates = List.of();
    private final WidgetHoverMotion logoHover = new WidgetHoverMotion();
    /**
     * Fade-in progress of the world dim, running from 0 to 1 and reset to 0 in method_25426.
     */
    private float tintProgress;

    public OverlayEditorScreen() {
        super(class_2561.method_43473(), false);
    }

    /**
     * Menu blur and the enter animation are both off; the screen dims the world itself in
     * method_25420.
     */
    @Override
    protected boolean usesMenuBlur() {
        return false;
    }

    @Override
    protected boolean usesEnterAnimation() {
        return false;
    }

    @Override
    public void method_25420(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (!isMenuVisible()) return;
        // Advances by 7.5 per second, so the dim reaches full strength after about 0.13 s, then
        // smoothStep eases the curve.
        tintProgress = Math.min(1f, tintProgress + UiMotion.deltaSeconds() * 7.5f);
        float t = UiMotion.smoothStep(tintProgress);
        // Full dim is 0.60; on the fallback path that becomes alpha round(0.6 * 255) = 153 shifted
        // into the top byte, with the color bits zero, i.e. translucent black.
        float dim = 0.60f * t;
        // With GPU glass the dim goes to the shader uniforms instead of a filled rectangle; below
        // 0.001 the fallback skips the fill entirely.
        if (MenuChromeRenderer.usesGpuGlass()) {
            LiquidGlassUniforms.get().setMenuDim(dim);
        } else if (dim > 0.001f) {
            gfx.method_25294(0, 0, this.field_22789, this.field_22790, Math.round(dim * 255f) << 24);
        }
    }

    /**
     * Must match the number of buttons method_25426 adds, because computeChromeLayout uses it to
     * center the nav row.
     */
    private int navButtonCount() {
        return Branding.isCloudClient() ? 4 : 3;
    }

    /**
     * Centers one block, made of the logo pill, a 12 px gap and the nav row, both horizontally and
     * vertically.
     */
    private void computeChromeLayout() {
        class_2561 brand = BrandWordmark.text();
        int textW = this.field_22793.method_27525(brand);
        int textH = this.field_22793.field_2000;
        logoPillW = textW + LOGO_PAD_X * 2;
        logoPillH = textH + LOGO_PAD_Y * 2;
        int navCount = navButtonCount();
        // Example: four buttons give 22 * 4 + 8 * 3 = 112 px, three give 66 + 16 = 82 px.
        int navRowW = NAV_SIZE * navCount + NAV_GAP * (navCount - 1);
        int blockH = logoPillH + LOGO_TO_NAV_GAP + NAV_SIZE;
        // Example: a 9 px font height makes the pill 9 + 14 = 23 px, the block 23 + 12 + 22 = 57
        // px, and on a 240 px tall screen the block starts at (240 - 57) / 2 = 91.
        int blockTop = (this.field_22790 - blockH) / 2;
        logoPillX = this.field_22789 / 2 - logoPillW / 2;
        logoPillY = blockTop;
        navX = this.field_22789 / 2 - navRowW / 2;
        navY = blockTop + logoPillH + LOGO_TO_NAV_GAP;
    }

    /**
     * Measures one entry for each module that is a positionable HUD element, enabled in its config
     * and currently available, then lets OverlayPanelLayout turn the entries into draw states
     * using the live screen size and the global config.
     */
    private void refreshEditorDrawStates() {
        List<OverlayPanelLayout.PanelEntry> entries = new ArrayList<>();
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            if (!module.isHudElement() || !module.isPositionable()) continue;
            ModuleConfig cfg = module.config();
            if (!cfg.enabled || !module.availability().isAvailable()) continue;
            entries.add(OverlayPanelAnimator.get().measure(
                    this.field_22793, module, cfg, this.field_22789, this.field_22790, false));
        }
        editorDrawStates = OverlayPanelLayout.computeDrawStates(
                entries, this.field_22789, this.field_22790, ConfigManager.get());
    }

    /**
     * Refills the bounds map from the current draw states and picks the hovered panel; where
     * rectangles overlap, the last panel in draw order that contains the pointer wins.
     */
    private void updateBoundsAndHover(int mouseX, int mouseY) {
        bounds.clear();
        hoveredId = null;
        for (OverlayPanelLayout.DrawState state : editorDrawStates) {
            OverlayPanelLayout.PanelEntry entry = state.entry();
            int x = entry.x1();
            int y = entry.y1();
            bounds.put(entry.moduleId(), new int[] {x, y, entry.x2(), entry.y2()});
            if (mouseX >= x && mouseX <= entry.x2() && mouseY >= y && mouseY <= entry.y2()) {
                hoveredId = entry.moduleId();
            }
            // A pointer just outside a panel but inside a corner hit square still counts as
            // hovering it, so the handles stay visible while the user aims at them; this check
            // runs only while nothing is hovered yet.
            if (hoveredId == null && hitResizeCorner(mouseX, mouseY, x, y, entry.x2(), entry.y2()) >= 0) {
                hoveredId = entry.moduleId();
            }
        }
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Resetting the tint makes the dim fade in again each time the screen is initialized.
        tintProgress = 0f;
        computeChromeLayout();
        int slot = 0;
        // Buttons go left to right at navX + slot * 30, and the slot counter moves the settings
        // button one place right when the friends button is present.
        method_37063(new IconButton(navX + slot * (NAV_SIZE + NAV_GAP), navY, NAV_SIZE,
                class_2561.method_43471("dorneno.editor.mod_browser"),
                DorneNoIcons::grid, () -> setScreenRevealed(new ModBrowserScreen(this))));
        slot++;
        method_37063(new IconButton(navX + slot * (NAV_SIZE + NAV_GAP), navY, NAV_SIZE,
                class_2561.method_43470("Waypoints"),
                DorneNoIcons::coordinates, () -> setScreenRevealed(new WaypointManagerScreen(this))));
        slot++;
        if (Branding.isCloudClient()) {
            method_37063(new IconButton(navX + slot * (NAV_SIZE + NAV_GAP), navY, NAV_SIZE,
                    class_2561.method_43471("dorneno.editor.friends"),
                    DorneNoIcons::friends, () -> setScreenRevealed(new FriendsScreen(this))));
            slot++;
        }
        method_37063(new IconButton(navX + slot * (NAV_SIZE + NAV_GAP), navY, NAV_SIZE,
                class_2561.method_43471("dorneno.editor.settings"),
                DorneNoIcons::sliders, () -> setScreenRevealed(new DorneNoSettingsScreen(this))));
    }

    /**
     * On the GPU glass path the pill chrome is registered here; method_25394 draws it directly
     * only when GPU glass is off.
     */
    @Override
    protected void registerScreenGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        drawLogoPillChrome(gfx);
    }

    /**
     * Uses half-open bounds, so a pointer exactly on x2 or y2 is outside the pill.
     */
    private void updateLogoHover(int mouseX, int mouseY) {
        int x1 = logoPillX;
        int y1 = logoPillY;
        int x2 = logoPillX + logoPillW;
        int y2 = logoPillY + logoPillH;
        boolean motion = UiMotion.uiMotionEnabled();
        boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
        logoHover.update(hovered, motion);
    }

    /**
     * The corner radius is half the pill height, so the ends are fully rounded, and the fill
     * brightens with hover progress.
     */
    private void drawLogoPillChrome(class_332 gfx) {
        int x1 = logoPillX;
        int y1 = logoPillY;
        int x2 = logoPillX + logoPillW;
        int y2 = logoPillY + logoPillH;
        float hover = logoHover.progress();
        int fill = WidgetHoverMotion.brightenOnHover(0x88141820, hover);
        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, logoPillH / 2, fill, 0x30D2DEEA, 1);
    }

    /**
     * The wordmark alone is drawn inside the hover transform, and pushTransform's result is handed
     * to popTransform so the pop matches the push.
     */
    private void drawLogoPillLabel(class_332 gfx) {
        int x1 = logoPillX;
        int y1 = logoPillY;
        int x2 = logoPillX + logoPillW;
        int y2 = logoPillY + logoPillH;
        boolean motion = UiMotion.uiMotionEnabled();
        boolean pushed = logoHover.pushTransform(gfx, x1, y1, x2, y2, motion);
        gfx.method_51439(this.field_22793, BrandWordmark.text(),
                logoPillX + LOGO_PAD_X, logoPillY + LOGO_PAD_Y, BrandWordmark.color(), true);
        logoHover.popTransform(gfx, pushed);
    }

    /**
     * On the GPU glass path panel backgrounds are registered here with the flag true;
     * renderScreenContent draws them itself only when GPU glass is off.
     */
    @Override
    protected void registerContentGlass(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        PanelRenderer.drawAllBackgrounds(gfx, editorDrawStates, true);
    }

    @Override
    protected void renderScreenContent(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (!MenuChromeRenderer.usesGpuGlass()) {
            PanelRenderer.drawAllBackgrounds(gfx, editorDrawStates, false);
        }
        class_327 font = this.field_22793;
        for (OverlayPanelLayout.DrawState state : editorDrawStates) {
            OverlayPanelLayout.PanelEntry entry = state.entry();
            ModuleConfig cfg = entry.config();
            int x = entry.x1();
            int y = entry.y1();
            int panelWidth = entry.x2() - entry.x1();
            int panelHeight = entry.y2() - entry.y1();
            String moduleId = entry.moduleId();

            // The module draws at its own origin: the matrix moves to the panel's top-left plus
            // PADDING and scales by the config scale, then is popped so borders and later panels
            // use screen coordinates.
            gfx.method_51448().pushMatrix();
            gfx.method_51448().translate(x + PADDING, y + PADDING);
            if (cfg.scale != 1f) {
                gfx.method_51448().scale(cfg.scale, cfg.scale);
            }
            entry.module().render(gfx, font, 0, 0, cfg);
            gfx.method_51448().popMatrix();

            boolean isDragging = moduleId.equals(draggingId);
            // Hover outline and handles are hidden during any drag or resize; the dragged panel
            // gets a 2 px border, and a panel being resized gets none.
            boolean isHovered = moduleId.equals(hoveredId) && draggingId == null && resizingId == null;
            if (isDragging) {
                drawBorder(gfx, x, y, panelWidth, panelHeight, DRAG_BORDER, 2);
            } else if (isHovered) {
                drawBorder(gfx, x, y, panelWidth, panelHeight, HOVER_BORDER, 1);
                drawResizeHandles(gfx, x, y, panelWidth, panelHeight);
            }
        }

        // The hint is centered horizontally, 20 px above the bottom edge.
        DorneNoText.drawUiStringCentered(gfx, font,
                class_2561.method_43471("dorneno.editor.hint"),
                this.field_22789 / 2, this.field_22790 - 20, 0xFFB9C2CF, false, false);
    }

    /**
     * Layout, draw states, bounds and hover are refreshed before super.method_25394, so the glass
     * hooks and content pass draw this frame's geometry and the mouse handlers then see the latest
     * bounds.
     */
    @Override
    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        computeChromeLayout();
        OverlayGlassPhysics.tick(UiMotion.deltaSeconds());
        refreshEditorDrawStates();
        updateBoundsAndHover(mouseX, mouseY);
        updateLogoHover(mouseX, mouseY);
        super.method_25394(gfx, mouseX, mouseY, partialTick);
        if (!isMenuVisible()) return;
        // The label is drawn after the chrome on both paths, so the wordmark sits on top of the
        // pill.
        if (!MenuChromeRenderer.usesGpuGlass()) {
            drawLogoPillChrome(gfx);
        }
        drawLogoPillLabel(gfx);
    }

    /**
     * Draws four strips just outside the rectangle; the top and bottom strips extend by the
     * thickness at each end so the corners are filled.
     */
    private static void drawBorder(class_332 gfx, int x, int y, int w, int h, int color, int thickness) {
        int x2 = x + w;
        int y2 = y + h;
        gfx.method_25294(x - thickness, y - thickness, x2 + thickness, y, color);
        gfx.method_25294(x - thickness, y2, x2 + thickness, y2 + thickness, color);
        gfx.method_25294(x - thickness, y, x, y2, color);
        gfx.method_25294(x2, y, x2 + thickness, y2, color);
    }

    private static void drawResizeHandles(class_332 gfx, int x, int y, int w, int h) {
        int hs = HANDLE_SIZE;
        int half = hs / 2;
        drawHandle(gfx, x, y, hs, half);
        drawHandle(gfx, x + w, y, hs, half);
        drawHandle(gfx, x, y + h, hs, half);
        drawHandle(gfx, x + w, y + h, hs, half);
    }

    /**
     * Draws an hs by hs square centered on the corner; with HANDLE_SIZE 8 it spans 4 px each way.
     */
    private static void drawHandle(class_332 gfx, int cornerX, int cornerY, int hs, int half) {
        gfx.method_25294(cornerX - half, cornerY - half, cornerX - half + hs, cornerY - half + hs, HANDLE_COLOR);
    }

    /**
     * Returns the first corner whose 14 px hit square (7 px each way, half-open) holds the
     * pointer, checked top-left, top-right, bottom-left, bottom-right; on panels under 14 px wide
     * or tall the squares overlap and the earlier corner wins.
     */
    private static int hitResizeCorner(int mx, int my, int x1, int y1, int x2, int y2) {
        int half = HANDLE_HIT / 2;
        if (inHandle(mx, my, x1, y1, half)) return 0;
        if (inHandle(mx, my, x2, y1, half)) return 1;
        if (inHandle(mx, my, x1, y2, half)) return 2;
        if (inHandle(mx, my, x2, y2, half)) return 3;
        return -1;
    }

    private static boolean inHandle(int mx, int my, int cx, int cy, int half) {
        return mx >= cx - half && mx < cx + half && my >= cy - half && my < cy + half;
    }

    /**
     * A left click is tested in three steps, each consuming the event on a hit: the direction_info
     * navigation band, then a resize corner, then a panel body for drag or double-click.
     */
    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Runs only while navigation has a target and the direction_info panel was drawn last
        // frame.
        if (event.method_74245() == 0 && NavigationState.target() != null) {
            int[] b = bounds.get("direction_info");
            if (b != null) {
                ModuleConfig c = ConfigManager.get().moduleConfig("direction_info");
                // Converts the pointer into the panel's unscaled content space; example: top 100,
                // scale 2, pointer y 170 gives (170 - 100 - 4) / 2 = 33, inside the 28 to 48 band,
                // so navigation stops.
                double localY = (event.comp_4799() - b[1] - PADDING) / c.scale;
                if (event.comp_4798() >= b[0] && event.comp_4798() < b[2]
                                        && localY >= 28 && localY < 48) {
                    NavigationState.stop();
                    return true;
                }
            }
        }
        if (event.method_74245() == 0) {
            int mx = (int) event.comp_4798();
            int my = (int) event.comp_4799();
            // This loop walks a HashMap, so when corner squares of two panels overlap, which panel
            // gets resized depends on map order.
            for (Map.Entry<String, int[]> entry : bounds.entrySet()) {
                int[] b = entry.getValue();
                int corner = hitResizeCorner(mx, my, b[0], b[1], b[2], b[3]);
                if (corner < 0) continue;
                resizingId = entry.getKey();
                resizeCorner = corner;
                OverlayModuleRegistry.get(entry.getKey()).ifPresent(module -> {
                    ModuleConfig cfg = module.config();
                    resizeStartScale = cfg.scale;
                    resizeAnchorX = oppositeCornerX(corner, b[0], b[2]);
                    resizeAnchorY = oppositeCornerY(corner, b[1], b[3]);
                    resizeStartDist = Math.hypot(
                            event.comp_4798() - resizeAnchorX, event.comp_4799() - resizeAnchorY);
                    // A floor of 1 keeps the ratio in method_25403 from dividing by zero when the
                    // press lands on the anchor.
                    if (resizeStartDist < 1) resizeStartDist = 1;
                });
                // The press is consumed once a corner is hit, whether or not the module lookup
                // found anything.
                return true;
            }
            // Body hits use inclusive bounds, unlike the half-open corner test.
            for (Map.Entry<String, int[]> entry : bounds.entrySet()) {
                int[] b = entry.getValue();
                if (event.comp_4798() < b[0] || event.comp_4798() > b[2]
                        || event.comp_4799() < b[1] || event.comp_4799() > b[3]) {
                    continue;
                }
                // A double-click on a registered module closes this screen with its animation and
                // opens the module's detail screen; if the lookup fails, the press falls through
                // and starts a drag.
                if (doubleClick) {
                    Optional<OverlayModule> module = OverlayModuleRegistry.get(entry.getKey());
                    if (module.isPresent()) {
                        closeWithAnimation(() ->
                                this.field_22787.method_1507(new ModuleDetailScreen(this, module.get())));
                        return true;
                    }
                }
                draggingId = entry.getKey();
                dragOffsetX = (int) event.comp_4798() - b[0];
                dragOffsetY = (int) event.comp_4799() - b[1];
                return true;
            }
        }
        return super.method_25402(event, doubleClick);
    }

    @Override
    public boolean method_25403(class_11909 event, double dragX, double dragY) {
        if (resizingId != null) {
            OverlayModuleRegistry.get(resizingId).ifPresent(module -> {
                ModuleConfig cfg = module.config();
                double dist = Math.hypot(
                        event.comp_4798() - resizeAnchorX,
                        event.comp_4799() - resizeAnchorY);
                // Example: start scale 1.0, start distance 100, current distance 150 gives 1.5;
                // 250 would give 2.5, clamped to 2.0, and 30 gives 0.3, clamped to 0.5.
                float scale = (float) (resizeStartScale * (dist / resizeStartDist));
                cfg.scale = Math.max(0.5f, Math.min(2.0f, scale));
            });
            return true;
        }
        if (draggingId != null) {
            OverlayModuleRegistry.get(draggingId).ifPresent(module -> {
                ModuleConfig cfg = module.config();
                int newX = (int) event.comp_4798() - dragOffsetX;
                int newY = (int) event.comp_4799() - dragOffsetY;
                // Position is stored as a fraction of screen size clamped to [0, 1]; example:
                // width 800, pointer x 300, offset 20 gives newX 280 and x = 0.35. A zero or
                // negative size stores 0.
                float nx = this.field_22789 <= 0 ? 0 : Math.max(0, Math.min(1, (float) newX / this.field_22789));
                float ny = this.field_22790 <= 0 ? 0 : Math.max(0, Math.min(1, (float) newY / this.field_22790));
                // The impulse is the move converted back to pixels and is taken before cfg is
                // overwritten; with the example above and an old x of 0.30 it is 0.05 * 800 = 40
                // px.
                OverlayGlassPhysics.addDragImpulse(
                        (nx - cfg.x) * this.field_22789, (ny - cfg.y) * this.field_22790);
                cfg.x = nx;
                cfg.y = ny;
            });
            return true;
        }
        return super.method_25403(event, dragX, dragY);
    }

    /**
     * Ending either gesture clears both states and saves the config once; a release with no active
     * gesture goes to the superclass.
     */
    @Override
    public boolean method_25406(class_11909 event) {
        if (draggingId != null || resizingId != null) {
            draggingId = null;
            resizingId = null;
            resizeCorner = -1;
            ConfigManager.save();
            return true;
        }
        return super.method_25406(event);
    }

    /**
     * Corners 0 and 2 lie on the left edge, so their anchor is x2; corners 0 and 1 lie on the top
     * edge, so their anchor is y2.
     */
    private static int oppositeCornerX(int corner, int x1, int x2) {
        return corner == 0 || corner == 2 ? x2 : x1;
    }

    private static int oppositeCornerY(int corner, int y1, int y2) {
        return corner == 0 || corner == 1 ? y2 : y1;
    }

    /**
     * The config is saved only after the close animation finishes, then the current screen is
     * cleared.
     */
    @Override
    public void method_25419() {
        closeWithAnimation(() -> {
            ConfigManager.save();
            this.field_22787.method_1507(null);
        });
    }
}
