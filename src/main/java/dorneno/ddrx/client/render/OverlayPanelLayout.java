/*
 * Turns overlay modules into on-screen rectangles and decides which neighbouring panels join
 * visually into stacks. measure scales the size a module reports, adds padding and keeps the panel
 * inside the screen. computeDrawStates takes those entries and drops empty ones. It then finds
 * each pair whose facing edges nearly touch and records, per panel, which sides are joined, which
 * corners to square off and how strong the pull is. Joined pairs are merged in a small union-find,
 * so stack ids cover whole connected groups, and with the different-style override on, so does a
 * shared lead style. All working state lives in MutableState objects keyed by module id and is
 * copied into DrawState records at the end.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;

/**
 * Раскладка прямоугольников панелей и объединение соседних панелей в стеки.
 *
 * <p>Стык определяется перекрытием смежных краёв и плавным «подтягиванием»
 * в зазоре 1..32 px.</p>
 */
@Environment(EnvType.CLIENT)
public final class OverlayPanelLayout {
    private OverlayPanelLayout() {}

    /**
     * Margin added on each side of the scaled content. It is also the slack used when comparing
     * widths and heights for flat corners, equal joins and overlap thresholds.
     */
    public static final int PADDING = 4;

    /**
     * A gap of -1 still counts as touching. For equal joins it lets the overlap fall short of the
     * narrower span by one pixel at each end.
     */
    private static final int EDGE_TOLERANCE_PX = 1;
    /**
     * Gaps up to this value, including touching edges and a 1 px overlap, give full strength 1.
     */
    private static final int GAP_HARD_PX = 1;
    /**
     * Gaps beyond this give strength 0; between the two limits strength falls off smoothly.
     */
    private static final int GAP_APPROACH_PX = 32;

    /**
     * One measured panel. x2 and y2 are exclusive edges, so width is x2 - x1; a zero-size module
     * gets x1 == x2 and y1 == y2 at its anchor.
     */
    @Environment(EnvType.CLIENT)
    public record PanelEntry(
            String moduleId,
            OverlayModule module,
            ModuleConfig config,
            // Границы в виртуальных пикселях GUI-координат Minecraft.
            int x1, int y1, int x2, int y2) {
        /**
         * Empty entries are filtered out by computeDrawStates, so zero-size modules never join or
         * draw.
         */
        public boolean isEmpty() {
            return x2 <= x1 || y2 <= y1;
        }
    }

    /**
     * Результат раскладки для одной панели: куда рисуем и с каким CornerMask
     * (автоматически сглажен в местах стыка).
     */
    @Environment(EnvType.CLIENT)
    public record DrawState(
            PanelEntry entry,
            CornerMask cornerMask,
            ModuleConfig panelStyleConfig,
            int stackId,
            boolean connectedAbove,
            boolean connectedBelow,
            boolean connectedLeft,
            boolean connectedRight,
            float connectStrength) {
        /**
         * stackId is -1 for a panel with no join; otherwise it is a small number shared by every
         * joined panel of one connected group.
         */
        public boolean inStack() { return stackId >= 0; }
        public boolean anyConnection() {
            return connectedAbove || connectedBelow || connectedLeft || connectedRight;
        }
    }

    /**
     * Scales the module's own size by config.scale and rounds it; config.x and config.y are
     * fractions of the screen giving the top-left anchor. Example: screenW 320, x 0.95 and a 40 px
     * wide panel give 304, which is clamped to 280 so the right edge lands on 320.
     */
    public static PanelEntry measure(
            class_327 textRenderer,
            OverlayModule module,
            ModuleConfig config,
            int screenW,
            int screenH) {
        ModuleSize size = module.measure(textRenderer, config);
        int w = Math.max(0, Math.round(size.width() * config.scale));
        int h = Math.max(0, Math.round(size.height() * config.scale));
        // A scaled size of zero in either direction gives an empty entry at the unclamped anchor,
        // which isEmpty then reports.
        if (w <= 0 || h <= 0) {
            int ax = Math.round(config.x * screenW);
            int ay = Math.round(config.y * screenH);
            return new PanelEntry(module.id(), module, config, ax, ay, ax, ay);
        }

        int panelW = w + PADDING * 2;
        int panelH = h + PADDING * 2;

        int x = Math.round(config.x * screenW);
        int y = Math.round(config.y * screenH);
        // The clamp keeps the panel fully on screen; if the panel is wider than the screen, the
        // inner max(0, ...) pins it to 0 instead of going negative.
        x = Math.max(0, Math.min(x, Math.max(0, screenW - panelW)));
        y = Math.max(0, Math.min(y, Math.max(0, screenH - panelH)));

        return new PanelEntry(module.id(), module, config, x, y, x + panelW, y + panelH);
    }

    /** Вычисляет состояние отрисовки непустых панелей, отсортированных по верхнему краю. */
    public static List<DrawState> computeDrawStates(
            List<PanelEntry> entries,
            int screenW,
            int screenH,
            DorneNoConfig globalConfig) {
        // Indices i and j below refer to this filtered list, not to entries.
        List<PanelEntry> panels = new ArrayList<>(entries.size());
        for (PanelEntry entry : entries) if (!entry.isEmpty()) panels.add(entry);

        // Состояние каждой панели.
        Map<String, MutableState> states = new HashMap<>();
        // Each panel starts with the mask CornerMask picks for its screen position and with its
        // own config as style. States and indexByModuleId are keyed by moduleId, so each panel
        // needs a distinct id to keep its own flags.
        for (PanelEntry panel : panels) {
            CornerMask baseMask = CornerMask.forScreenPosition(
                    panel.x1(), panel.y1(), panel.x2(), panel.y2(),
                    screenW, screenH);
            states.put(panel.moduleId(), new MutableState(panel, baseMask));
        }

        // Joining needs the global switch and at least two panels; otherwise every DrawState keeps
        // its base mask, stackId -1 and strength 0.
        boolean globalConnect = globalConfig.connectAdjacentOverlays && panels.size() >= 2;
        if (globalConnect) {
            // Union-Find для связности.
            UnionFind groups = new UnionFind(panels.size());
            Map<String, Integer> indexByModuleId = new HashMap<>();
            for (int i = 0; i < panels.size(); i++) {
                indexByModuleId.put(panels.get(i).moduleId(), i);
            }

            // Сначала находим ВСЕ возможные стыки; затем "подтягиваем" каждый.
            record Candidate(int i, int j, boolean vertical, float strength) {}
            List<Candidate> candidates = new ArrayList<>();
            for (int i = 0; i < panels.size(); i++) {
                PanelEntry a = panels.get(i);
                for (int j = i + 1; j < panels.size(); j++) {
                    PanelEntry b = panels.get(j);
                    // Pairs run with i < j, so each pair is checked once.
                    if (!canConnectVisually(a.config(), b.config())) continue;
                    if (!canConnectByStyle(a.config(), b.config(), globalConfig)) continue;

                    int verticalGap = verticalGap(a, b);
                    int horizontalGap = horizontalGap(a, b);

                    float verticalStrength = approachStrength(verticalGap);
                    float horizontalStrength = approachStrength(horizontalGap);
                    // A vertical join (one panel above the other) also needs enough horizontal
                    // overlap of the spans, and a side-by-side join needs vertical overlap; a
                    // small gap alone is not enough.
                    boolean vertical = verticalStrength > 0f && spansOverlapHorizontally(a, b);
                    boolean horizontal = horizontalStrength > 0f && spansOverlapVertically(a, b);

                    // При перекрёстном подходе выбираем более явный край.
                    if (vertical && horizontal) {
                        // Ties favour the vertical join.
                        if (verticalStrength >= horizontalStrength) {
                            vertical = true; horizontal = false;
                        } else {
                            vertical = false; horizontal = true;
                        }
                    }
                    if (!vertical && !horizontal) continue;

                    // Each pair yields at most one candidate, carrying the strength of the chosen
                    // axis.
                    candidates.add(new Candidate(i, j, vertical,
                            vertical ? verticalStrength : horizontalStrength));
                }
            }

            // Применяем стыки в порядке убывания силы.
            candidates.sort(Comparator.<Candidate>comparingDouble(Candidate::strength).reversed());

            // List.sort is stable, so equal strengths keep pair order. Every candidate is applied;
            // the order only decides which joins claim style authority first.
            for (Candidate c : candidates) {
                groups.union(c.i(), c.j());
                PanelEntry a = panels.get(c.i());
                PanelEntry b = panels.get(c.j());
                if (c.vertical()) {
                    // The panel with the smaller y1 is treated as upper; on equal y1, a is upper.
                    PanelEntry upper = a.y1() <= b.y1() ? a : b;
                    PanelEntry lower = a.y1() <= b.y1() ? b : a;
                    MutableState us = states.get(upper.moduleId());
                    MutableState ls = states.get(lower.moduleId());
                    us.connectedBelow = true;
                    ls.connectedAbove = true;
                    // connectStrength keeps the strongest join a panel takes part in. Example: a
                    // touching join (1) plus a 17 px join (about 0.48) leaves 1.
                    us.connectStrength = Math.max(us.connectStrength, c.strength());
                    ls.connectStrength = Math.max(ls.connectStrength, c.strength());
                    // Each join adjusts the masks left by earlier joins of the same panels.
                    flattenSharedVerticalCorners(upper, lower, us, ls);
                } else {
                    PanelEntry left = a.x1() <= b.x1() ? a : b;
                    PanelEntry right = a.x1() <= b.x1() ? b : a;
                    MutableState ls = states.get(left.moduleId());
                    MutableState rs = states.get(right.moduleId());
                    ls.connectedRight = true;
                    rs.connectedLeft = true;
                    ls.connectStrength = Math.max(ls.connectStrength, c.strength());
                    rs.connectStrength = Math.max(rs.connectStrength, c.strength());
                    flattenSharedHorizontalCorners(left, right, ls, rs);
                }
                // Стиль меняется только когда override включён и модули реально соединились.
                if (globalConfig.differentStyleOverride) {
                    // Authority is claimed join by join in descending strength order, so the
                    // strongest joins pick leads first.
                    claimStyleAuthority(states, panels, c.i(), c.j());
                }
            }

            // Назначаем idx стека.
            Map<Integer, Integer> rootToId = new HashMap<>();
            // A one-element array lets the computeIfAbsent lambda advance the counter. Ids follow
            // panel order: the first connected panel's group gets 0, the next new group 1, and so
            // on.
            int[] nextId = {0};
            for (PanelEntry panel : panels) {
                MutableState s = states.get(panel.moduleId());
                if (!s.anyConnection()) continue;
                int root = groups.find(indexByModuleId.get(panel.moduleId()));
                s.stackId = rootToId.computeIfAbsent(root, r -> nextId[0]++);
            }

            // После стыков — каждый модуль стека получает стиль lead'а.
            if (globalConfig.differentStyleOverride) {
                // claimStyleAuthority updates only the two panels of each join. After joins (0,1),
                // (2,3) and then (1,2), panel 3 still holds lead 2 while the others hold 0, so
                // this pass makes the lead uniform per group.
                propagateStyleAuthority(states, panels, groups, indexByModuleId);
            }
        }

        List<DrawState> out = new ArrayList<>(panels.size());
        for (PanelEntry p : panels) {
            MutableState s = states.get(p.moduleId());
            out.add(new DrawState(p, s.cornerMask, s.panelStyleConfig, s.stackId,
                    s.connectedAbove, s.connectedBelow, s.connectedLeft, s.connectedRight,
                    s.connectStrength));
        }
        // The sort by top edge is stable, so panels with the same y1 keep their input order.
        out.sort(Comparator.comparingInt(s -> s.entry().y1()));
        return out;
    }

    /** Авторитет для первого соединения — меньший index в списке panels.
     *  После merge оба получают одинаковый lead — стек выглядит единообразно. */
    private static void claimStyleAuthority(
            Map<String, MutableState> states,
            List<PanelEntry> panels,
            int i,
            int j) {
        MutableState a = states.get(panels.get(i).moduleId());
        MutableState b = states.get(panels.get(j).moduleId());
        // Example: a first join (2,5) with no leads gives lead 2; a later join (5,7) finds authA 2
        // and authB -1 and keeps 2 for both.
        int authA = a.styleAuthorityIndex;
        int authB = b.styleAuthorityIndex;
        int lead;
        if (authA >= 0 && authB >= 0) {
            // Оба уже имеют lead — побеждает меньший индекс.
            lead = Math.min(authA, authB);
        } else if (authA >= 0) lead = authA;
        else if (authB >= 0) lead = authB;
        else lead = Math.min(i, j);
        ModuleConfig leadCfg = panels.get(lead).config();
        a.panelStyleConfig = leadCfg;
        b.panelStyleConfig = leadCfg;
        a.styleAuthorityIndex = lead;
        b.styleAuthorityIndex = lead;
    }

    /** После полного объединения по стеку — все модули с одним lead'ом получают его стиль. */
    private static void propagateStyleAuthority(
            Map<String, MutableState> states,
            List<PanelEntry> panels,
            UnionFind groups,
            Map<String, Integer> indexByModuleId) {
        // For each group root, the smallest lead index among its connected members wins; a member
        // without a lead offers its own index.
        Map<Integer, Integer> rootToAuth = new HashMap<>();
        for (int i = 0; i < panels.size(); i++) {
            MutableState s = states.get(panels.get(i).moduleId());
            if (!s.anyConnection()) continue;
            int root = groups.find(indexByModuleId.get(panels.get(i).moduleId()));
            int auth = s.styleAuthorityIndex >= 0 ? s.styleAuthorityIndex : i;
            rootToAuth.merge(root, auth, Math::min);
        }
        // The second pass copies the winning lead's config onto every connected member of the
        // group.
        for (int i = 0; i < panels.size(); i++) {
            MutableState s = states.get(panels.get(i).moduleId());
            if (!s.anyConnection()) continue;
            int root = groups.find(indexByModuleId.get(panels.get(i).moduleId()));
            Integer auth = rootToAuth.get(root);
            if (auth != null) {
                s.styleAuthorityIndex = auth;
                s.panelStyleConfig = panels.get(auth).config();
            }
        }
    }

    /**
     * Squares off corners where an upper panel sits on a lower one. Example: upper x 10..110 over
     * lower x 11..109 gives overlap 98, narrower width 98 and a width difference of 2, so both
     * facing edges go flat.
     */
    private static void flattenSharedVerticalCorners(
            PanelEntry upper,
            PanelEntry lower,
            MutableState us,
            MutableState ls) {
        int overlap = Math.min(upper.x2(), lower.x2()) - Math.max(upper.x1(), lower.x1());
        int minWidth = Math.min(upper.x2() - upper.x1(), lower.x2() - lower.x1());
        // Равные по ширине панели встык — сглаживаем все 4 угла на стыке.
        boolean equalJoin = minWidth > 0
                && overlap >= minWidth - EDGE_TOLERANCE_PX * 2
                && Math.abs((upper.x2() - upper.x1()) - (lower.x2() - lower.x1())) <= PADDING;
        if (equalJoin) {
            us.cornerMask = us.cornerMask.withBottomFlat();
            ls.cornerMask = ls.cornerMask.withTopFlat();
            return;
        }
        // Стоящие без выровненных краёв — flat только под облегающим по ширине модулем.
        int slack = PADDING;
        // Otherwise a corner is flattened only when the other panel reaches under it to within
        // PADDING. Example: upper 50..100 over lower 0..200: 0 <= 54 and 200 >= 96 flatten both
        // bottom corners of the upper panel.
        boolean upperFlatBl = lower.x1() <= upper.x1() + slack;
        boolean upperFlatBr = lower.x2() >= upper.x2() - slack;
        CornerMask mu = us.cornerMask;
        us.cornerMask = new CornerMask(mu.topLeft(), mu.topRight(),
                upperFlatBl ? false : mu.bottomLeft(),
                upperFlatBr ? false : mu.bottomRight());
        // The same test mirrored for the lower panel's top corners; in the example above, 50 > 4
        // and 100 < 196 leave both rounded.
        boolean lowerFlatTl = upper.x1() <= lower.x1() + slack;
        boolean lowerFlatTr = upper.x2() >= lower.x2() - slack;
        CornerMask ml = ls.cornerMask;
        ls.cornerMask = new CornerMask(
                lowerFlatTl ? false : ml.topLeft(),
                lowerFlatTr ? false : ml.topRight(),
                ml.bottomLeft(), ml.bottomRight());
    }

    /**
     * Same rules as the vertical case turned sideways: heights replace widths, and the left
     * panel's right corners face the right panel's left corners.
     */
    private static void flattenSharedHorizontalCorners(
            PanelEntry left,
            PanelEntry right,
            MutableState ls,
            MutableState rs) {
        int overlap = Math.min(left.y2(), right.y2()) - Math.max(left.y1(), right.y1());
        int minHeight = Math.min(left.y2() - left.y1(), right.y2() - right.y1());
        boolean equalJoin = minHeight > 0
                && overlap >= minHeight - EDGE_TOLERANCE_PX * 2
                && Math.abs((left.y2() - left.y1()) - (right.y2() - right.y1())) <= PADDING;
        if (equalJoin) {
            ls.cornerMask = ls.cornerMask.withRightFlat();
            rs.cornerMask = rs.cornerMask.withLeftFlat();
            return;
        }
        // Стоящие без выровненных краёв — flat только под облегающим по высоте модулем.
        int slack = PADDING;
        // Example: left y 0..20 beside right y 0..60: 0 <= 4 and 60 >= 16 flatten both right
        // corners of the left panel, while the right panel keeps its bottom-left rounded because
        // 20 < 56.
        boolean leftFlatTr = right.y1() <= left.y1() + slack;
        boolean leftFlatBr = right.y2() >= left.y2() - slack;
        CornerMask ml = ls.cornerMask;
        ls.cornerMask = new CornerMask(ml.topLeft(),
                leftFlatTr ? false : ml.topRight(),
                ml.bottomLeft(),
                leftFlatBr ? false : ml.bottomRight());
        boolean rightFlatTl = left.y1() <= right.y1() + slack;
        boolean rightFlatBl = left.y2() >= right.y2() - slack;
        CornerMask mr = rs.cornerMask;
        rs.cornerMask = new CornerMask(
                rightFlatTl ? false : mr.topLeft(),
                mr.topRight(),
                rightFlatBl ? false : mr.bottomLeft(),
                mr.bottomRight());
    }

    /** Smoothstep strength for approach gaps 1..32 px. */
    private static float approachStrength(int gap) {
        // An overlap deeper than 1 px returns 0, so panels lying over each other are not joined;
        // gaps from -1 to 1 return full strength.
        if (gap < -EDGE_TOLERANCE_PX) return 0f;
        if (gap <= GAP_HARD_PX) return 1f;
        if (gap > GAP_APPROACH_PX) return 0f;
        // t runs from 1 at gap 1 down to 0 at gap 32, and smoothstep eases it. Example: gap 17
        // gives t = 15/31 ≈ 0.48 and strength ≈ 0.48; gap 2 gives about 0.997.
        float t = 1f - (float) (gap - GAP_HARD_PX) / (float) (GAP_APPROACH_PX - GAP_HARD_PX);
        return t * t * (3f - 2f * t);
    }

    /**
     * The panel with the smaller y1 counts as upper (a on ties), and the result feeds
     * approachStrength.
     */
    private static int verticalGap(PanelEntry a, PanelEntry b) {
        PanelEntry upper = a.y1() <= b.y1() ? a : b;
        PanelEntry lower = a.y1() <= b.y1() ? b : a;
        return lower.y1() - upper.y2(); // может быть < 0 при перекрытии
    }

    /**
     * Left and right are chosen by x1 in the same way; the result is negative when the spans
     * overlap horizontally.
     */
    private static int horizontalGap(PanelEntry a, PanelEntry b) {
        PanelEntry left = a.x1() <= b.x1() ? a : b;
        PanelEntry right = a.x1() <= b.x1() ? b : a;
        return right.x1() - left.x2();
    }

    /** Прогрессивный допуск: узкие панели — мягче, широкие — строже. */
    private static boolean spansOverlapHorizontally(PanelEntry a, PanelEntry b) {
        // The required overlap depends on the width ratio. Example: widths 40 and 100 (ratio >= 2)
        // need min(4, 20) = 4 px, while widths 60 and 100 need min(8, 20) = 8 px; even tiny panels
        // need at least 1 px.
        int ov = Math.min(a.x2(), b.x2()) - Math.max(a.x1(), b.x1());
        if (ov <= 0) return false;
        int minW = Math.min(a.x2() - a.x1(), b.x2() - b.x1());
        int maxW = Math.max(a.x2() - a.x1(), b.x2() - b.x1());
        // Близкие по ширине (меньше 2×) — требуется большее перекрытие.
        int required = maxW >= minW * 2
                ? Math.max(1, Math.min(PADDING, minW / 2))
                : Math.max(1, Math.min(PADDING * 2, minW / 3));
        return ov >= required;
    }

    /**
     * Vertical counterpart using heights, with the same thresholds.
     */
    private static boolean spansOverlapVertically(PanelEntry a, PanelEntry b) {
        int ov = Math.min(a.y2(), b.y2()) - Math.max(a.y1(), b.y1());
        if (ov <= 0) return false;
        int minH = Math.min(a.y2() - a.y1(), b.y2() - b.y1());
        int maxH = Math.max(a.y2() - a.y1(), b.y2() - b.y1());
        int required = maxH >= minH * 2
                ? Math.max(1, Math.min(PADDING, minH / 2))
                : Math.max(1, Math.min(PADDING * 2, minH / 3));
        return ov >= required;
    }

    private static boolean canConnectByStyle(ModuleConfig a, ModuleConfig b,
            DorneNoConfig global) {
        // Mismatched render styles may join only with the override, which also makes each stack
        // share a lead style.
        if (a.renderStyle == b.renderStyle) return true;
        return global.differentStyleOverride;
    }

    /** Совпадают ли стиль рендеринга, режим фона, цвета фона и градиента. */
    private static boolean panelStylesMatch(ModuleConfig a, ModuleConfig b) {
        if (a.renderStyle != b.renderStyle) return false;
        if (a.backgroundMode != b.backgroundMode) return false;
        if (a.backgroundMode == BackgroundMode.CUSTOM_COLOR) {
            return a.customBackgroundColor == b.customBackgroundColor;
        }
        if (a.backgroundMode.isGradient()) {
            return a.backgroundMode == b.backgroundMode
                    && a.customBackgroundColor == b.customBackgroundColor
                    && a.gradientEndColor == b.gradientEndColor
                    && a.gradientHorizontal == b.gradientHorizontal;
        }
        return true;
    }

    /** Стыкуемы если единый SurfaceDesign и у обоих есть фон. Стиль —
     *  см. {@link #canConnectByStyle}. PERFORMANCE не соединяется. */
    private static boolean canConnectVisually(ModuleConfig a, ModuleConfig b) {
        // Any of these mismatches rules the pair out before gaps are measured.
        if (a.surfaceDesign != b.surfaceDesign) return false;
        if (a.backgroundMode == BackgroundMode.NONE || b.backgroundMode == BackgroundMode.NONE) return false;
        if (a.renderStyle == RenderStyle.PERFORMANCE || b.renderStyle == RenderStyle.PERFORMANCE) return false;
        return true;
    }

    /**
     * Per-panel scratch state filled in while joins are applied, then copied into DrawState.
     */
    @Environment(EnvType.CLIENT)
    private static final class MutableState {
        final PanelEntry entry;
        /**
         * Starts from the screen-position mask and is narrowed by each join.
         */
        CornerMask cornerMask;
        /**
         * Config used to style the panel: its own config unless a stack lead replaces it.
         */
        ModuleConfig panelStyleConfig;
        int stackId = -1;
        /** Index in panels list — lower index wins style when merging. */
        int styleAuthorityIndex = -1;
        boolean connectedAbove;
        boolean connectedBelow;
        boolean connectedLeft;
        boolean connectedRight;
        /**
         * Largest strength among the joins applied to this panel; 0 when it has none.
         */
        float connectStrength;

        MutableState(PanelEntry entry, CornerMask cornerMask) {
            this.entry = entry;
            this.cornerMask = cornerMask;
            this.panelStyleConfig = entry.config();
        }

        boolean anyConnection() {
            return connectedAbove || connectedBelow || connectedLeft || connectedRight;
        }
    }

    /**
     * Disjoint sets over indices of the filtered panel list.
     */
    @Environment(EnvType.CLIENT)
    private static final class UnionFind {
        private final int[] parent;

        UnionFind(int size) {
            parent = new int[size];
            for (int i = 0; i < size; i++) parent[i] = i;
        }

        int find(int x) {
            // Path compression points each visited node straight at the root.
            if (parent[x] != x) parent[x] = find(parent[x]);
            return parent[x];
        }

        void union(int a, int b) {
            int ra = find(a);
            int rb = find(b);
            // b's root is hung under a's root; no rank is kept, so the surviving root depends on
            // argument order.
            if (ra != rb) parent[rb] = ra;
        }
    }
}
