/*
 * Draws the translucent backgrounds behind overlay HUD panels. Each panel takes one of three
 * paths: a GPU glass path (registered with the active liquid-glass compat), a CPU glass or frost
 * path with optional regional blur, or a flat "performance" fill. drawAllBackgrounds splits the
 * draw states into solo panels and docked stacks keyed by stack id. Solo panels go through
 * drawPanelFromConfig. Each stack is sorted top-down and drawn segment by segment, with seams
 * stretched toward neighbours, joined corners flattened and colour blends painted across joins.
 * The style comes from surface design and effective render style, and the colour from background
 * mode.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.compat.hudblur.HudBlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompat;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.SurfaceDesign;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassStyle;
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Static-only helper; the private constructor below keeps it from being instantiated.
 */
@Environment(EnvType.CLIENT)
public final class PanelRenderer {

    /**
     * Radius used for every non-performance panel and by the CPU glass segments. It also sets part
     * of the tolerance window in hasSizeStepWithNeighbor, which accepts a neighbour edge within 16
     * px before or 20 px after this panel's edge.
     */
    private static final int CORNER_RADIUS = 8;
    /** Maximum band width for blending colors of adjacent panels. */
    private static final int JUNCTION_GRADIENT_PX = 28;
    /**
     * Base overlap for a stack segment that is not fully docked, scaled by connect strength in
     * drawStackSegment. For example, strength 0.5 gives 8 * (0.4 + 0.3) = 5.6, which rounds to 6
     * px.
     */
    private static final int SEAM_OVERLAP_PX = 8;
    private PanelRenderer() {
    }

    /**
     * Solo panels are drawn before any stack, so stack backgrounds land on top where the two
     * overlap. The LinkedHashMap keeps stacks in the order their first member appears in the input
     * list.
     */
    public static void drawAllBackgrounds(class_332 gfx, List<OverlayPanelLayout.DrawState> states, boolean blurEnabled) {
        Map<Integer, List<OverlayPanelLayout.DrawState>> stacks = new LinkedHashMap<>();
        List<OverlayPanelLayout.DrawState> solo = new ArrayList<>();
        for (OverlayPanelLayout.DrawState state : states) {
            if (state.inStack()) {
                // Groups stacked states by stackId, so every member of one stack ends up in one
                // list.
                stacks.computeIfAbsent(state.stackId(), id -> new ArrayList<>()).add(state);
            } else {
                solo.add(state);
            }
        }
        for (OverlayPanelLayout.DrawState state : solo) {
            drawSoloPanel(gfx, state, blurEnabled);
        }
        for (List<OverlayPanelLayout.DrawState> stack : stacks.values()) {
            // Sorts only the list built here, by top edge ascending. Lower segments are therefore
            // drawn after the ones above them and cover their extended seams.
            stack.sort(Comparator.comparingInt(s -> s.entry().y1()));
            drawStackBackground(gfx, stack, blurEnabled);
        }
    }

    /**
     * Stacked states return at once because a stack is drawn as a whole by drawAllBackgrounds;
     * drawing one member here would skip its seams and blends.
     */
    public static void drawPanel(class_332 gfx, OverlayPanelLayout.DrawState state, boolean blurEnabled) {
        if (state.inStack()) {
            return;
        }
        drawSoloPanel(gfx, state, blurEnabled);
    }

    public static void drawPanel(class_332 gfx, int x1, int y1, int x2, int y2, ModuleConfig cfg, boolean blurEnabled) {
        drawPanel(gfx, x1, y1, x2, y2, cfg, blurEnabled, CornerMask.ALL);
    }

    public static void drawPanel(class_332 gfx, int x1, int y1, int x2, int y2, ModuleConfig cfg, boolean blurEnabled,
                                 CornerMask corners) {
        // A null mask is treated as all corners rounded. No outline sides are skipped, GPU
        // smoothing is 0 and the tint override is -1f, matching what the solo path passes.
        drawPanelFromConfig(gfx, x1, y1, x2, y2, cfg, blurEnabled, corners != null ? corners : CornerMask.ALL,
                false, false, 0f, -1f);
    }

    public static void drawPanel(class_332 gfx, int x1, int y1, int x2, int y2, RenderStyle style,
                                BackgroundMode mode, int customColor, boolean blurEnabled) {
        // Builds a throwaway config holding only style, mode and colour; every other field keeps
        // its ModuleConfig default. panelStyle still reads surfaceDesign from that default, so the
        // given style is used only when that default resolves to ROUNDED_PIXELS.
        ModuleConfig tmp = new ModuleConfig();
        tmp.renderStyle = style;
        tmp.backgroundMode = mode;
        tmp.customBackgroundColor = customColor;
        drawPanelFromConfig(gfx, x1, y1, x2, y2, tmp, blurEnabled, CornerMask.ALL, false, false, 0f, -1f);
    }

    private static void drawSoloPanel(class_332 gfx, OverlayPanelLayout.DrawState state, boolean blurEnabled) {
        OverlayPanelLayout.PanelEntry entry = state.entry();
        // Empty entries draw nothing at all, not even a blurred region.
        if (entry.isEmpty()) {
            return;
        }
        ModuleConfig cfg = state.panelStyleConfig();
        drawPanelFromConfig(gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2(), cfg, blurEnabled,
                state.cornerMask(), false, false, 0f, -1f);
    }

    /** Docked module stacks; corners flat where connected. */
    private static void drawStackBackground(class_332 gfx, List<OverlayPanelLayout.DrawState> stack, boolean blurEnabled) {
        // The GPU-or-CPU decision and the render style come from the first (topmost) segment's
        // config and apply to the whole stack. Each segment still resolves its own colour and
        // background mode.
        LiquidGlassCompat liquidGlass = LiquidGlassCompats.get();
        ModuleConfig leadCfg = stack.getFirst().panelStyleConfig();
        RenderStyle style = panelStyle(leadCfg);
        boolean useGpuStack = liquidGlass.isActive()
                && style != RenderStyle.PERFORMANCE
                && isGpuGlassFramebufferSafe();

        for (int i = 0; i < stack.size(); i++) {
            drawStackSegment(gfx, stack, i, style, useGpuStack, liquidGlass, blurEnabled);
        }
    }

    private static void drawStackSegment(class_332 gfx, List<OverlayPanelLayout.DrawState> stack, int index,
                                         RenderStyle style, boolean useGpuStack, LiquidGlassCompat liquidGlass,
                                         boolean blurEnabled) {
        OverlayPanelLayout.DrawState state = stack.get(index);
        OverlayPanelLayout.PanelEntry entry = state.entry();
        ModuleConfig cfg = state.panelStyleConfig();
        // A segment with background NONE draws nothing, and no blend is painted into it from
        // neighbours either.
        if (cfg.backgroundMode == BackgroundMode.NONE) {
            return;
        }
        int color = resolveColor(cfg, style);
        int x1 = entry.x1();
        int y1 = entry.y1();
        int x2 = entry.x2();
        int y2 = entry.y2();

        // Anything at or above 0.999 counts as fully docked, so float noise just under 1 still
        // takes the fixed seam sizes.
        boolean segmentDocked = state.connectStrength() >= 0.999f;
        boolean stepped = hasSizeStepWithNeighbor(stack, index);
        // Flooring strength at 0.12 keeps the seam and GPU smoothing formulas from collapsing
        // toward zero for barely connected segments.
        float strength = Math.max(0.12f, state.connectStrength());
        CornerMask mask = stackJoinMask(state, stepped);

        // Seam sizes: 4 px for a docked segment of matching width, 6 px for a docked segment whose
        // width steps against a neighbour, otherwise at least 2. For example, strength 0.12 gives
        // round(8 * 0.472) = 4.
        int seam;
        if (segmentDocked && !stepped) {
            seam = 4;
        } else if (segmentDocked) {
            seam = 6;
        } else {
            seam = Math.max(2, Math.round(SEAM_OVERLAP_PX * (0.4f + 0.6f * strength)));
        }
        // Only the GPU registration below uses these stretched bounds. The performance and CPU
        // branches draw from the unmodified entry edges.
        if (state.connectedAbove()) {
            y1 -= seam;
        }
        if (state.connectedBelow()) {
            y2 += seam;
        }
        if (state.connectedLeft()) {
            x1 -= seam;
        }
        if (state.connectedRight()) {
            x2 += seam;
        }

        // Blend bands are painted before the segment's own fill so the translucent fill sits over
        // them; the GPU path does its own fusing instead.
        if (!useGpuStack) {
            applyNeighborGradients(gfx, stack, index, style, entry);
        }

        // On the CPU glass path, gradient backgrounds are painted here, and the CPU glass branch
        // below skips gradient modes so they are not drawn twice. Performance segments paint their
        // gradient inside drawPerformanceSegment.
        if (!useGpuStack && style != RenderStyle.PERFORMANCE && cfg.backgroundMode.isGradient()) {
            PerformanceSurface.gradient(gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2(), cornerRadius(cfg),
                    cfg.customBackgroundColor, cfg.gradientEndColor, cfg.gradientHorizontal,
                    cfg.backgroundMode == BackgroundMode.GRADIENT_ANIMATED, mask);
        }

        if (useGpuStack) {
            float smoothing;
            // Fully docked GPU segments get zero smoothing so the stack renders as one crisp
            // surface.
            if (segmentDocked) {
                smoothing = 0f;
            } else {
                int minDim = Math.min(entry.x2() - entry.x1(), entry.y2() - entry.y1());
                // Small panels get extra softening; for example, a 24 px short side adds (24 / 48)
                // * 0.016 = 0.008. contactFade then shrinks smoothing as contact grows: strength
                // 0.5 gives 1 - 0.25 = 0.75.
                float sizeBoost = minDim < 48 ? ((48 - minDim) / 48f) * 0.016f : 0f;
                float contactFade = 1f - strength * strength;
                smoothing = (OverlayGlassStyle.STACK_SMOOTHING + sizeBoost) * (0.35f + 0.65f * strength) * contactFade;
            }
            // EPIC maps to the liquid glass mode and every other non-performance style to frosted.
            OverlayGlassPanelMode glassMode = style == RenderStyle.EPIC
                    ? OverlayGlassPanelMode.LIQUID
                    : OverlayGlassPanelMode.FROSTED;
            liquidGlass.registerPanel(gfx, x1, y1, x2, y2, color, cfg.backgroundMode, mask, glassMode, smoothing, -1f);
        } else if (style == RenderStyle.PERFORMANCE) {
            drawPerformanceSegment(gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2(), color, mask,
                    state.connectedAbove(), state.connectedBelow(), state.connectedLeft(), state.connectedRight(),
                    cfg.outlineEnabled, cfg.outlineColor, Math.round(cfg.outlineThickness), cfg);
        } else if (!cfg.backgroundMode.isGradient()) {
            // fillY1 is the entry's own top, so the glass fill covers the full segment height.
            drawCpuGlassSegment(gfx, entry.x1(), entry.y1(), entry.x2(), entry.y2(),
                    entry.y1(), color, state, blurEnabled, cfg, mask);
        }
    }

    /**
     * Flattens the corners on each side that touches a neighbour so joined segments meet edge to
     * edge. A stepped segment keeps its layout mask unchanged because its neighbour is a different
     * width.
     */
    private static CornerMask stackJoinMask(OverlayPanelLayout.DrawState state, boolean stepped) {
        CornerMask mask = state.cornerMask();
        if (stepped) {
            return mask;
        }
        if (state.connectedLeft()) {
            mask = mask.withLeftFlat();
        }
        if (state.connectedRight()) {
            mask = mask.withRightFlat();
        }
        if (state.connectedAbove()) {
            mask = mask.withTopFlat();
        }
        if (state.connectedBelow()) {
            mask = mask.withBottomFlat();
        }
        return mask;
    }

    /**
     * Blends only toward the neighbour above and the neighbour to the left, so each join is
     * painted once, from the lower or right segment. aboveColor and leftColor unbox before the
     * comparison, so equal colours are compared by value and skip the band.
     */
    private static void applyNeighborGradients(class_332 gfx, List<OverlayPanelLayout.DrawState> stack,
                                               int index, RenderStyle style, OverlayPanelLayout.PanelEntry entry) {
        OverlayPanelLayout.DrawState state = stack.get(index);
        int color = resolveColor(state.panelStyleConfig(), style);
        if (state.connectedAbove()) {
            OverlayPanelLayout.PanelEntry above = neighborEntry(stack, entry, Direction.ABOVE);
            Integer aboveColor = neighborColor(stack, entry, style, Direction.ABOVE);
            if (above != null && aboveColor != null && aboveColor != color) {
                // The band spans only the horizontal overlap of the two panels and starts at this
                // segment's top edge.
                int ox1 = Math.max(entry.x1(), above.x1());
                int ox2 = Math.min(entry.x2(), above.x2());
                if (ox2 > ox1) {
                    drawSoftJunctionGradient(gfx, ox1, entry.y1(), ox2, entry.y2(), aboveColor, color);
                }
            }
        }
        if (state.connectedLeft()) {
            OverlayPanelLayout.PanelEntry left = neighborEntry(stack, entry, Direction.LEFT);
            Integer leftColor = neighborColor(stack, entry, style, Direction.LEFT);
            if (left != null && leftColor != null && leftColor != color) {
                int oy1 = Math.max(entry.y1(), left.y1());
                int oy2 = Math.min(entry.y2(), left.y2());
                if (oy2 > oy1) {
                    drawSoftHorizontalGradient(gfx, entry.x1(), oy1, entry.x2(), oy2, leftColor, color);
                }
            }
        }
    }

    /**
     * Reports whether a connected neighbour's edges are offset by more than 1 px along the joined
     * axis. For example, cur x 10..110 against a neighbour above at x 10..100 gives |110 - 100| =
     * 10, so the segment is stepped.
     */
    private static boolean hasSizeStepWithNeighbor(List<OverlayPanelLayout.DrawState> stack, int index) {
        OverlayPanelLayout.DrawState state = stack.get(index);
        OverlayPanelLayout.PanelEntry cur = state.entry();
        int edgeSlack = 1;
        if (state.connectedAbove() || state.connectedBelow()) {
            for (OverlayPanelLayout.DrawState other : stack) {
                // Matching moduleId marks the segment itself, so any other state sharing that id
                // is skipped as well.
                if (other.entry().moduleId().equals(cur.moduleId())) {
                    continue;
                }
                OverlayPanelLayout.PanelEntry o = other.entry();
                if (!spansOverlapHorizontally(cur, o)) {
                    continue;
                }
                // With CORNER_RADIUS 8, a neighbour above qualifies when its bottom lies between
                // cur.y1 - 16 and cur.y1 + 20. The below case mirrors this against the neighbour's
                // top.
                boolean verticalNeighbor = (state.connectedAbove() && o.y2() <= cur.y1() + 4 + CORNER_RADIUS + 8
                        && o.y2() >= cur.y1() - CORNER_RADIUS - 8)
                        || (state.connectedBelow() && cur.y2() <= o.y1() + 4 + CORNER_RADIUS + 8
                        && cur.y2() >= o.y1() - CORNER_RADIUS - 8);
                if (!verticalNeighbor) {
                    continue;
                }
                if (Math.abs(cur.x1() - o.x1()) > 1 || Math.abs(cur.x2() - o.x2()) > 1) {
                    return true;
                }
            }
        }
        if (state.connectedLeft() || state.connectedRight()) {
            for (OverlayPanelLayout.DrawState other : stack) {
                if (other.entry().moduleId().equals(cur.moduleId())) {
                    continue;
                }
                OverlayPanelLayout.PanelEntry o = other.entry();
                if (!spansOverlapVertically(cur, o)) {
                    continue;
                }
                // Same tolerance window as the vertical case, applied to the x edges for left and
                // right neighbours.
                boolean horizontalNeighbor = (state.connectedLeft() && o.x2() <= cur.x1() + 4 + CORNER_RADIUS + 8
                        && o.x2() >= cur.x1() - CORNER_RADIUS - 8)
                        || (state.connectedRight() && cur.x2() <= o.x1() + 4 + CORNER_RADIUS + 8
                        && cur.x2() >= o.x1() - CORNER_RADIUS - 8);
                if (!horizontalNeighbor) {
                    continue;
                }
                if (Math.abs(cur.y1() - o.y1()) > 1 || Math.abs(cur.y2() - o.y2()) > 1) {
                    return true;
                }
            }
        }
        return false;
    }

    @Environment(EnvType.CLIENT)
    private enum Direction {ABOVE, BELOW, LEFT, RIGHT}

    /**
     * Returns the first other segment, in stack list order, whose facing edge is within 20 px and
     * whose span overlaps this entry on the other axis. It returns null when none qualifies.
     */
    private static OverlayPanelLayout.PanelEntry neighborEntry(List<OverlayPanelLayout.DrawState> stack,
                                                               OverlayPanelLayout.PanelEntry entry, Direction dir) {
        for (OverlayPanelLayout.DrawState other : stack) {
            if (other.entry().moduleId().equals(entry.moduleId())) {
                continue;
            }
            OverlayPanelLayout.PanelEntry o = other.entry();
            if (dir == Direction.ABOVE && Math.abs(o.y2() - entry.y1()) <= 20 && spansOverlapHorizontally(entry, o)) {
                return o;
            }
            if (dir == Direction.BELOW && Math.abs(entry.y2() - o.y1()) <= 20 && spansOverlapHorizontally(entry, o)) {
                return o;
            }
            if (dir == Direction.LEFT && Math.abs(o.x2() - entry.x1()) <= 20 && spansOverlapVertically(entry, o)) {
                return o;
            }
            if (dir == Direction.RIGHT && Math.abs(entry.x2() - o.x1()) <= 20 && spansOverlapVertically(entry, o)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Looks up the neighbour again, then finds the state that owns it by moduleId to resolve its
     * colour under the stack's style. It returns null when there is no neighbour.
     */
    private static Integer neighborColor(List<OverlayPanelLayout.DrawState> stack, OverlayPanelLayout.PanelEntry entry,
                                           RenderStyle style, Direction dir) {
        OverlayPanelLayout.PanelEntry n = neighborEntry(stack, entry, dir);
        if (n == null) {
            return null;
        }
        for (OverlayPanelLayout.DrawState other : stack) {
            if (other.entry().moduleId().equals(n.moduleId())) {
                return resolveColor(other.panelStyleConfig(), style);
            }
        }
        return null;
    }

    /**
     * The overlap must be strictly positive: panels that only touch, with a.x2 equal to b.x1, do
     * not count.
     */
    private static boolean spansOverlapHorizontally(OverlayPanelLayout.PanelEntry a, OverlayPanelLayout.PanelEntry b) {
        return Math.min(a.x2(), b.x2()) - Math.max(a.x1(), b.x1()) > 0;
    }

    private static boolean spansOverlapVertically(OverlayPanelLayout.PanelEntry a, OverlayPanelLayout.PanelEntry b) {
        return Math.min(a.y2(), b.y2()) - Math.max(a.y1(), b.y1()) > 0;
    }

    /**
     * Flat path: it fills or paints a gradient with the style's corner radius and skips an empty
     * or inverted height. The outline is drawn only for non-CLASSIC designs with outline enabled,
     * a non-zero colour and a thickness of at least 1. Sides joined to neighbours are left open so
     * the outline does not cross a seam.
     */
    private static void drawPerformanceSegment(class_332 gfx, int x1, int y1, int x2, int y2, int color,
                                               CornerMask mask, boolean connectedAbove, boolean connectedBelow,
                                               boolean connectedLeft, boolean connectedRight,
                                               boolean outlineEnabled, int outlineColor, int outlineThickness,
                                               ModuleConfig cfg) {
        if (y1 >= y2) {
            return;
        }
        int radius = cornerRadius(cfg);
        if (cfg.backgroundMode.isGradient()) {
            PerformanceSurface.gradient(gfx, x1, y1, x2, y2, radius, cfg.customBackgroundColor,
                    cfg.gradientEndColor, cfg.gradientHorizontal, cfg.backgroundMode == BackgroundMode.GRADIENT_ANIMATED, mask);
        } else {
            PerformanceSurface.fill(gfx, x1, y1, x2, y2, radius, color, mask);
        }
        if (cfg.surfaceDesign != SurfaceDesign.CLASSIC && outlineEnabled && outlineColor != 0 && outlineThickness > 0) {
            PerformanceSurface.outline(gfx, x1, y1, x2, y2, radius, outlineColor, outlineThickness, mask,
                    !connectedAbove, !connectedBelow, !connectedLeft, !connectedRight);
        }
    }

    /**
     * CPU glass for one stack segment. fillY1 is where the fill and blurred region start, and the
     * connected top and bottom flags are handed to GlassPanel.
     */
    private static void drawCpuGlassSegment(class_332 gfx, int x1, int y1, int x2, int y2, int fillY1,
                                            int color, OverlayPanelLayout.DrawState state,
                                            boolean blurEnabled, ModuleConfig cfg, CornerMask mask) {
        if (fillY1 >= y2) {
            return;
        }
        boolean skipBottom = state.connectedBelow();
        boolean skipTop = state.connectedAbove();
        if (cfg.renderStyle == RenderStyle.EPIC) {
            // When regional blur is ready, the blur supplies the backdrop, so the colour keeps its
            // RGB but its alpha becomes 0x35. For example, 0x7016181F becomes 0x3516181F.
            boolean useRegionalBlur = blurEnabled && HudBlurCompats.get().isReady();
            if (useRegionalBlur) {
                HudBlurCompats.get().drawBlurredRegion(gfx, x1, fillY1, x2, y2);
                color = (color & 0x00FFFFFF) | 0x35000000;
            }
            GlassPanel.liquidGlassPanel(gfx, x1, y1, x2, y2, CORNER_RADIUS, color, useRegionalBlur, mask,
                    fillY1, skipBottom, skipTop);
        } else {
            boolean useRegionalBlur = blurEnabled && HudBlurCompats.get().isReady();
            if (useRegionalBlur) {
                HudBlurCompats.get().drawBlurredRegion(gfx, x1, fillY1, x2, y2);
                color = (color & 0x00FFFFFF) | 0x35000000;
            }
            GlassPanel.frostPanel(gfx, x1, y1, x2, y2, CORNER_RADIUS, color, mask,
                    cfg.outlineEnabled, cfg.outlineColor, Math.round(cfg.outlineThickness), fillY1, skipBottom, skipTop);
        }
    }

    /**
     * Shared single-panel path. It returns early for mode NONE, for a width or height under 3 px,
     * and for a fully transparent solid colour (alpha byte 0); gradients are never dropped by that
     * alpha test. Performance style takes the flat path with the top and bottom outline skip
     * flags. Otherwise it registers with GPU glass when active and the backend supports it, and
     * falls back to the CPU drawing below.
     */
    private static void drawPanelFromConfig(class_332 gfx, int x1, int y1, int x2, int y2, ModuleConfig cfg,
                                            boolean blurEnabled, CornerMask mask, boolean skipTopOutline,
                                            boolean skipBottomOutline,
                                            float gpuSmoothing, float gpuTintAlphaOverride) {
        BackgroundMode mode = cfg.backgroundMode;
        RenderStyle style = panelStyle(cfg);
        if (mode == BackgroundMode.NONE || x2 - x1 < 3 || y2 - y1 < 3) {
            return;
        }
        int color = resolveColor(cfg, style);
        // The unsigned shift isolates the alpha byte of the ARGB colour without sign extension.
        if ((color >>> 24) == 0 && !mode.isGradient()) {
            return;
        }

        int radius = cornerRadius(cfg);
        boolean gradient = mode.isGradient();
        boolean gpuSafe = isGpuGlassFramebufferSafe();
        LiquidGlassCompat liquidGlass = LiquidGlassCompats.get();
        boolean useGpu = liquidGlass.isActive() && gpuSafe && style != RenderStyle.PERFORMANCE;

        if (style == RenderStyle.PERFORMANCE) {
            drawPerformanceSegment(gfx, x1, y1, x2, y2, color, mask, skipTopOutline, skipBottomOutline,
                    false, false, cfg.outlineEnabled, cfg.outlineColor, Math.round(cfg.outlineThickness), cfg);
            return;
        }

        // Gradient panels use a fixed 0.16 GPU tint in place of the caller's override.
        float tintOverride = gradient ? 0.16f : gpuTintAlphaOverride;
        if (useGpu) {
            OverlayGlassPanelMode glassMode = style == RenderStyle.EPIC
                    ? OverlayGlassPanelMode.LIQUID
                    : OverlayGlassPanelMode.FROSTED;
            liquidGlass.registerPanel(gfx, x1, y1, x2, y2, color, mode, mask, glassMode,
                    gpuSmoothing, tintOverride);
            return;
        }

        // Off the GPU path, a gradient is painted first. EPIC still runs its regional blur
        // afterward, but neither glass panel is drawn for gradient modes.
        if (gradient) {
            PerformanceSurface.gradient(gfx, x1, y1, x2, y2, radius, cfg.customBackgroundColor,
                    cfg.gradientEndColor, cfg.gradientHorizontal, mode == BackgroundMode.GRADIENT_ANIMATED, mask);
        }

        if (style == RenderStyle.EPIC) {
            boolean useRegionalBlur = blurEnabled && HudBlurCompats.get().isReady();
            if (useRegionalBlur) {
                HudBlurCompats.get().drawBlurredRegion(gfx, x1, y1, x2, y2);
                color = (color & 0x00FFFFFF) | 0x35000000;
            }
            if (!gradient) {
                GlassPanel.liquidGlassPanel(gfx, x1, y1, x2, y2, radius, color, useRegionalBlur, mask,
                        y1, skipBottomOutline, skipTopOutline);
            }
        } else if (!gradient) {
            boolean useRegionalBlur = blurEnabled && HudBlurCompats.get().isReady();
            if (useRegionalBlur) {
                HudBlurCompats.get().drawBlurredRegion(gfx, x1, y1, x2, y2);
                color = (color & 0x00FFFFFF) | 0x35000000;
            }
            GlassPanel.frostPanel(gfx, x1, y1, x2, y2, radius, color, mask,
                    cfg.outlineEnabled, cfg.outlineColor, Math.round(cfg.outlineThickness),
                    y1, skipBottomOutline, skipTopOutline);
        }
    }

    /**
     * Any surface design other than ROUNDED_PIXELS (a null design is resolved through orDefault)
     * forces the flat PERFORMANCE style. Only ROUNDED_PIXELS defers to UiGraphicsStatus for the
     * effective style.
     */
    private static RenderStyle panelStyle(ModuleConfig cfg) {
        if (SurfaceDesign.orDefault(cfg.surfaceDesign) != SurfaceDesign.ROUNDED_PIXELS) {
            return RenderStyle.PERFORMANCE;
        }
        return UiGraphicsStatus.effective(cfg.renderStyle);
    }

    /**
     * PERFORMANCE panels use radius 0 for the two CLASSIC designs and 3 for the rest; every glass
     * style uses CORNER_RADIUS. This check reads the raw surfaceDesign field, not orDefault.
     */
    private static int cornerRadius(ModuleConfig cfg) {
        if (panelStyle(cfg) == RenderStyle.PERFORMANCE) {
            return cfg.surfaceDesign == SurfaceDesign.CLASSIC || cfg.surfaceDesign == SurfaceDesign.CLASSIC_HIGHLIGHT ? 0 : 3;
        }
        return CORNER_RADIUS;
    }

    /**
     * @param gpuSmoothing extra softening for GPU-fused stacks; {@code 0} = crisp monolithic panels
     */
    @Deprecated
    private static void drawPanelImpl(class_332 gfx, int x1, int y1, int x2, int y2, RenderStyle style,
                                      BackgroundMode mode, int customColor, boolean blurEnabled, CornerMask mask,
                                      boolean skipTopOutline, boolean skipBottomOutline,
                                      boolean outlineEnabled, int outlineColor, int outlineThickness,
                                      float gpuSmoothing, float gpuTintAlphaOverride) {
        // Wraps the loose parameters in a temporary config, including the outline fields, then
        // defers to drawPanelFromConfig. The style is still re-derived through panelStyle from the
        // default surface design.
        ModuleConfig tmp = new ModuleConfig();
        tmp.renderStyle = style;
        tmp.backgroundMode = mode;
        tmp.customBackgroundColor = customColor;
        tmp.outlineEnabled = outlineEnabled;
        tmp.outlineColor = outlineColor;
        tmp.outlineThickness = outlineThickness;
        drawPanelFromConfig(gfx, x1, y1, x2, y2, tmp, blurEnabled, mask, skipTopOutline, skipBottomOutline,
                gpuSmoothing, gpuTintAlphaOverride);
    }

    /**
     * Overload that keeps the left and right outline sides.
     */
    private static void drawSegmentOutline(class_332 gfx, int x1, int y1, int x2, int y2, int radius,
                                           int fillColor, int outlineColor, int thickness, CornerMask mask,
                                           boolean skipTop, boolean skipBottom) {
        drawSegmentOutline(gfx, x1, y1, x2, y2, radius, fillColor, outlineColor, thickness, mask,
                skipTop, skipBottom, false, false);
    }

    /**
     * Thickness is at least 1. With radius 0, each side that is not skipped becomes one outline
     * strip.
     */
    private static void drawSegmentOutline(class_332 gfx, int x1, int y1, int x2, int y2, int radius,
                                           int fillColor, int outlineColor, int thickness, CornerMask mask,
                                           boolean skipTop, boolean skipBottom, boolean skipLeft, boolean skipRight) {
        int t = Math.max(1, thickness);
        if (radius <= 0) {
            if (!skipTop) {
                gfx.method_25294(x1, y1, x2, y1 + t, outlineColor);
            }
            if (!skipBottom) {
                gfx.method_25294(x1, y2 - t, x2, y2, outlineColor);
            }
            if (!skipLeft) {
                gfx.method_25294(x1, y1, x1 + t, y2, outlineColor);
            }
            if (!skipRight) {
                gfx.method_25294(x2 - t, y1, x2, y2, outlineColor);
            }
            return;
        }
        // When the top or a side is open, the rounded fill is drawn first and the outline is laid
        // on as strips. Top and bottom strips are inset by t on each side that has its own strip,
        // so corner pixels are not painted twice with a translucent colour.
        if (skipTop || skipLeft || skipRight) {
            PerformanceSurface.fill(gfx, x1, y1, x2, y2, radius, fillColor, mask);
            if (!skipLeft) {
                gfx.method_25294(x1, y1, x1 + t, y2, outlineColor);
            }
            if (!skipRight) {
                gfx.method_25294(x2 - t, y1, x2, y2, outlineColor);
            }
            if (!skipTop) {
                gfx.method_25294(x1 + (skipLeft ? 0 : t), y1, x2 - (skipRight ? 0 : t), y1 + t, outlineColor);
            }
            if (!skipBottom) {
                gfx.method_25294(x1 + (skipLeft ? 0 : t), y2 - t, x2 - (skipRight ? 0 : t), y2, outlineColor);
            }
        } else {
            // When every side is closed, an outline-coloured rounded rect is drawn and then an
            // inset fill over it. The inset shrinks the radius by t; for example, radius 3 with t
            // 1 leaves an inner radius of 2. If the bottom is skipped, a fill-coloured strip
            // covers the outline's bottom band.
            PerformanceSurface.fill(gfx, x1, y1, x2, y2, radius, outlineColor, mask);
            PerformanceSurface.fill(gfx, x1 + t, y1 + t, x2 - t, y2 - t,
                    Math.max(0, radius - t), fillColor, mask);
            if (skipBottom) {
                gfx.method_25294(x1 + t, y2 - t, x2 - t, y2, fillColor);
            }
        }
    }

    private static void drawSoftJunctionGradient(class_332 gfx, int x1, int y1, int x2, int y2,
                                                 int upperColor, int lowerColor) {
        int overlapL = x1;
        int overlapR = x2;
        // The band height is half the segment height, clamped to 4..28 px. A 20 px high segment
        // gets 10 rows and a 100 px one gets 28.
        int gradH = Math.min(JUNCTION_GRADIENT_PX, Math.max(4, (y2 - y1) / 2));
        for (int row = 0; row < gradH; row++) {
            // The row position is eased with smoothstep 3t² − 2t³. Row 0 is exactly the upper
            // colour and the last row exactly the lower colour; the 1 px guard avoids a division
            // by zero.
            float t = gradH <= 1 ? 0f : (float) row / (gradH - 1);
            t = t * t * (3f - 2f * t);
            gfx.method_25294(overlapL, y1 + row, overlapR, y1 + row + 1,
                    ColorUtil.lerpArgb(upperColor, lowerColor, t));
        }
    }

    private static void drawSoftHorizontalGradient(class_332 gfx, int x1, int y1, int x2, int y2,
                                                   int leftColor, int rightColor) {
        // Horizontal counterpart of the junction band: up to 28 one-pixel columns, eased the same
        // way, running from this segment's left edge.
        int gradW = Math.min(JUNCTION_GRADIENT_PX, Math.max(4, (x2 - x1) / 2));
        for (int col = 0; col < gradW; col++) {
            float t = gradW <= 1 ? 0f : (float) col / (gradW - 1);
            t = t * t * (3f - 2f * t);
            gfx.method_25294(x1 + col, y1, x1 + col + 1, y2, ColorUtil.lerpArgb(leftColor, rightColor, t));
        }
    }

    /**
     * Delegates to the backend probe; GPU glass registration is used only when this returns true.
     */
    private static boolean isGpuGlassFramebufferSafe() {
        return RenderBackendProbe.supportsGpuGlass();
    }

    private static int resolveColor(ModuleConfig cfg, RenderStyle style) {
        return resolveColor(cfg.backgroundMode, cfg.customBackgroundColor, style);
    }

    /**
     * Only CUSTOM_COLOR and the gradient modes use the configured colour; for gradients it is also
     * the start colour passed as the GPU tint. Every other mode falls back to the per-style
     * default.
     */
    private static int resolveColor(BackgroundMode mode, int customColor, RenderStyle style) {
        if (mode != BackgroundMode.CUSTOM_COLOR && !mode.isGradient()) {
            return defaultColorFor(style);
        }
        return customColor;
    }

    /**
     * Default ARGB backgrounds per style: PERFORMANCE is the most opaque at alpha 0xC0, NORMAL
     * 0x8A and EPIC the most see-through at 0x70.
     */
    public static int defaultColorFor(RenderStyle style) {
        return switch (style) {
            case NORMAL -> 0x8A16181F;
            case EPIC -> 0x7016181F;
            case PERFORMANCE -> 0xC0101418;
        };
    }

    @Deprecated
    public static void fillRounded(class_332 gfx, int x1, int y1, int x2, int y2, int color, int radius) {
        // Forwards to the PerformanceSurface fill overload that takes no corner mask.
        PerformanceSurface.fill(gfx, x1, y1, x2, y2, radius, color);
    }
}
