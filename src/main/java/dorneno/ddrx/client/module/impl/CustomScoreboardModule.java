/*
 * Builds a scoreboard overlay from the client's sidebar objective. resolveData picks the objective
 * (team slot first, then the plain sidebar), and buildFromObjective filters, sorts and caps its
 * entries. layout then measures the rows into a SidebarData, whose size measure returns and which
 * render hands to drawContent. Both measure and render call ensureDefaults first and rebuild the
 * data on every call, so nothing is cached between frames. With no objective, editor screens get a
 * fixed five-line sample and other screens get an empty 0×0 result.
 */
package dorneno.ddrx.client.module.impl;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_266;
import net.minecraft.class_268;
import net.minecraft.class_269;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9011;
import net.minecraft.class_9022;
import net.minecraft.class_9025;

import org.jetbrains.annotations.Nullable;

import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.scoreboard.ScoreboardNumberHide;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;

/**
 * Overlay version of the sidebar scoreboard: reads the sidebar objective
 * (team-colour slot first, plain sidebar as fallback), sorts entries by value
 * descending and name case-insensitive ascending, and can hide the score
 * column via {@link ScoreboardNumberHide}.
 */
@Environment(EnvType.CLIENT)
public final class CustomScoreboardModule extends OverlayModule {
    public static final String ID = "custom_scoreboard";

    /** White title, white entries, red scores. */
    private static final int DEFAULT_TITLE = -1;
    private static final int DEFAULT_ENTRY = -1;
    private static final int DEFAULT_SCORE = 0xFFFF5555;

    /**
     * Upper bound on rows. Entries are cut after sorting, so only the first fifteen in display
     * order are formatted and measured.
     */
    private static final int MAX_LINES = 15;
    /**
     * Extra pixels below each row. layout and drawContent both add it to field_2000, which keeps
     * the measured height and the drawn row positions in step.
     */
    private static final int LINE_GAP = 1;

    /** Default position, applied once until the layout flag is set. */
    private static final float DEFAULT_X = 0.72F;
    private static final float DEFAULT_Y = 0.28F;
    /**
     * Config extra key for the one-time default-position flag; once ensureDefaults sets it to
     * true, the user's own x and y are left alone.
     */
    private static final String EXTRA_LAYOUT = "overlayLayout";

    /** One row of the fully-resolved scoreboard display. */
    @Environment(EnvType.CLIENT)
    private record SidebarLine(class_2561 name, int value, class_2561 score) {}

    /**
     * Everything one frame needs: the title, the resolved rows, the box size that measure reports,
     * and whether the score column is drawn. showScores is false whenever numbers are hidden.
     */
    @Environment(EnvType.CLIENT)
    private record SidebarData(class_2561 title, List<SidebarLine> lines, int contentWidth, int contentHeight, boolean showScores) {
        static SidebarData empty() {
            return new SidebarData(class_2561.method_43473(), List.of(), 0, 0, false);
        }
    }

    /**
     * Orders entries by comp_2128 descending, then by the string comp_2127 ignoring case. Example:
     * (alex, 5), (Bob, 5), (carl, 9) sort to carl, alex, Bob, since 9 beats 5 and alex precedes
     * Bob case-insensitively.
     */
    private static final Comparator<class_9011> SCORE_DISPLAY_ORDER =
            Comparator.comparing(class_9011::comp_2128).reversed()
                    .thenComparing(class_9011::comp_2127, String.CASE_INSENSITIVE_ORDER);

    public CustomScoreboardModule() {
        super(ID);
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.custom_scoreboard.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.custom_scoreboard.description");
    }

    @Override
    public ModuleAvailability availability() {
        return !ScoreboardHookCompats.get().isSupported()
                ? ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"))
                : ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        // Slot keys and defaults match the cfg.textColor lookups in drawContent, so a slot left
        // unset draws in the same default colour.
        return List.of(
                new ColorSlot("title", class_2561.method_43471("dorneno.module.custom_scoreboard.color.title"), DEFAULT_TITLE),
                new ColorSlot("entry", class_2561.method_43471("dorneno.module.custom_scoreboard.color.entry"), DEFAULT_ENTRY),
                new ColorSlot("score", class_2561.method_43471("dorneno.module.custom_scoreboard.color.score"), DEFAULT_SCORE));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        ensureDefaults(cfg);
        SidebarData data = resolveData(font, cfg);
        return new ModuleSize(data.contentWidth, data.contentHeight);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        ensureDefaults(cfg);
        SidebarData data = resolveData(font, cfg);
        drawContent(gfx, font, x, y, cfg, data);
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        ensureDefaults(cfg);

        // Each row asks the host for its Y once and uses it for both the label and the toggle. The
        // toggle sits flush with the row's right edge at rowX + rowWidth - toggleWidth.
        int showY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.custom_scoreboard.show_numbers"), showY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), showY, host.toggleWidth(),
                host.widgetHeight(), cfg.extraBoolean("showNumbers", true), v -> cfg.setExtra("showNumbers", v)));

        int smartY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module.custom_scoreboard.smart_number_hide"), smartY);
        host.addRow(new ToggleSwitch(host.rowX() + host.rowWidth() - host.toggleWidth(), smartY, host.toggleWidth(),
                host.widgetHeight(), cfg.extraBoolean("smartNumberHide", true), v -> cfg.setExtra("smartNumberHide", v)));
    }

    /**
     * Fills in missing settings without touching ones already present: both number toggles default
     * to true. The position is forced to (0.72, 0.28) only while the overlayLayout flag is false,
     * and setting the flag right after keeps later user moves from being overwritten. Clearing the
     * flag resets the position on the next measure, render or settings build.
     */
    public static void ensureDefaults(ModuleConfig cfg) {
        if (!cfg.extra.has("showNumbers")) cfg.setExtra("showNumbers", true);
        if (!cfg.extra.has("smartNumberHide")) cfg.setExtra("smartNumberHide", true);
        if (!cfg.extraBoolean(EXTRA_LAYOUT, false)) {
            cfg.x = DEFAULT_X;
            cfg.y = DEFAULT_Y;
            cfg.setExtra(EXTRA_LAYOUT, true);
        }
    }

    // region objective reading + layout

    private static SidebarData resolveData(class_327 font, ModuleConfig cfg) {
        // A live objective always wins. The sample data appears only in editor screens, so the
        // overlay can be placed even without a scoreboard.
        class_266 objective = findSidebarObjective();
        if (objective != null) return buildFromObjective(font, cfg, objective);
        return isPreviewContext() ? buildPreview(font, cfg) : SidebarData.empty();
    }

    private static boolean isPreviewContext() {
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    private static @Nullable class_266 findSidebarObjective() {
        var mc = class_310.method_1551();
        if (mc.field_1687 == null || mc.field_1724 == null) return null;
        class_269 scoreboard = mc.field_1687.method_8428();
        // team-color sidebar first, plain sidebar as fallback
        class_266 objective = null;
        // The team lookup is keyed by the player's name string. A player with no team, or a team
        // whose colour maps to no slot, falls through to the plain slot field_45157; null comes
        // back when that slot is empty too.
        class_268 playerTeam = scoreboard.method_1164(mc.field_1724.method_5820());
        if (playerTeam != null) {
            class_8646 teamSlot = class_8646.method_52622(playerTeam.method_1202());
            if (teamSlot != null) objective = scoreboard.method_1189(teamSlot);
        }
        return objective != null ? objective : scoreboard.method_1189(class_8646.field_45157);
    }

    private static SidebarData buildFromObjective(class_327 font, ModuleConfig cfg, class_266 objective) {
        class_269 scoreboard = objective.method_1117();
        class_9022 numberFormat = objective.method_55380(class_9025.field_47567);
        // Entries for which method_55385 returns true are dropped before sorting, so they neither
        // take one of the fifteen rows nor feed the hide decision.
        List<class_9011> entries = scoreboard.method_1184(objective).stream()
                .filter(e -> !e.method_55385())
                .sorted(SCORE_DISPLAY_ORDER)
                .limit(MAX_LINES)
                .toList();

        // Collected from the already capped list, so the hide decision sees only the rows that
        // will be shown.
        List<Integer> rawScores = new ArrayList<>(entries.size());
        for (class_9011 e : entries) rawScores.add(e.comp_2128());

        boolean hideNumbers = ScoreboardNumberHide.shouldHideNumbers(
                cfg.extraBoolean("showNumbers", true), cfg.extraBoolean("smartNumberHide", true), rawScores);

        List<SidebarLine> lines = new ArrayList<>(entries.size());
        for (class_9011 entry : entries) {
            class_268 team = scoreboard.method_1164(entry.comp_2127());
            class_2561 name = class_268.method_1142(team, entry.method_55387());
            // Hidden numbers become an empty score, and layout gets showScores false, so neither
            // the width nor the drawing includes them.
            class_2561 score = hideNumbers ? class_2561.method_43473() : entry.method_55386(numberFormat);
            lines.add(new SidebarLine(name, entry.comp_2128(), score));
        }
        return layout(font, objective.method_1114(), lines, !hideNumbers);
    }

    private static SidebarData buildPreview(class_327 font, ModuleConfig cfg) {
        List<SidebarLine> raw = List.of(
                new SidebarLine(class_2561.method_43470("Lobby"), 4, class_2561.method_43470("4")),
                new SidebarLine(class_2561.method_43470("Rank: MVP+"), 3, class_2561.method_43470("3")),
                new SidebarLine(class_2561.method_43470("Players: 42"), 2, class_2561.method_43470("2")),
                new SidebarLine(class_2561.method_43470("Server: #17"), 1, class_2561.method_43470("1")),
                new SidebarLine(class_2561.method_43470("www.hypixel.net"), 0, class_2561.method_43470("0")));
        List<Integer> scores = raw.stream().map(SidebarLine::value).toList();
        // The same hide rule runs on the sample values 4 down to 0, so toggling the settings in an
        // editor screen changes the preview as it would a live board.
        boolean hideNumbers = ScoreboardNumberHide.shouldHideNumbers(
                cfg.extraBoolean("showNumbers", true), cfg.extraBoolean("smartNumberHide", true), scores);
        List<SidebarLine> lines = new ArrayList<>(raw.size());
        for (SidebarLine line : raw) {
            lines.add(new SidebarLine(line.name(), line.value(),
                    hideNumbers ? class_2561.method_43473() : line.score()));
        }
        return layout(font, class_2561.method_43470("DorneNo"), lines, !hideNumbers);
    }

    private static SidebarData layout(class_327 font, class_2561 title, List<SidebarLine> lines, boolean showScores) {
        int maxWidth = font.method_27525(title);
        // The width of ': ' is reserved between name and score, but drawContent draws no colon; it
        // only keeps a gap before the right-aligned score.
        int colonWidth = font.method_1727(": ");
        int lineHeight = font.field_2000 + LINE_GAP;
        for (SidebarLine line : lines) {
            int nameWidth = font.method_27525(line.name());
            int scoreWidth = showScores ? font.method_27525(line.score()) : 0;
            // A row with an empty score adds no gap. Example: a 40 px name, a 6 px ': ' and a 12
            // px score give 58 px, which replaces maxWidth only if larger. maxWidth starts at the
            // title width.
            int rowWidth = nameWidth + (scoreWidth > 0 ? colonWidth + scoreWidth : 0);
            if (rowWidth > maxWidth) maxWidth = rowWidth;
        }
        // Title height, then a 2 px gap and one lineHeight per row. Example with field_2000 = 9
        // and five rows: 9 + 2 + 5 × 10 = 61. With no rows the box is just the title height.
        int height = font.field_2000 + (lines.isEmpty() ? 0 : 2 + lines.size() * lineHeight);
        return new SidebarData(title, lines, maxWidth, height, showScores);
    }

    private static void drawContent(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg, SidebarData data) {
        class_2583 style = DorneNoFonts.moduleTextStyle();
        int titleColor = cfg.textColor("title", DEFAULT_TITLE);
        int entryColor = cfg.textColor("entry", DEFAULT_ENTRY);
        int scoreColor = cfg.textColor("score", DEFAULT_SCORE);

        int titleWidth = font.method_27525(data.title);
        // Centres the title over the content width; integer division rounds the offset down, so a
        // width of 61 and a 40 px title give an offset of 10.
        int titleX = x + (data.contentWidth - titleWidth) / 2;
        class_5250 titleStyled = data.title.method_27661().method_10862(style.method_36139(titleColor));
        OverlayText.draw(gfx, font, titleStyled, titleX, y, titleColor, cfg);

        // Rows start below the title plus the same 2 px gap that layout counted, so the drawn rows
        // stay inside the measured height.
        int rowY = y + font.field_2000 + 2;
        int lineHeight = font.field_2000 + LINE_GAP;
        int right = x + data.contentWidth;
        for (SidebarLine line : data.lines) {
            class_5250 nameStyled = line.name().method_27661().method_10862(style.method_36139(entryColor));
            OverlayText.draw(gfx, font, nameStyled, x, rowY, entryColor, cfg);
            if (data.showScores) {
                class_5250 scoreStyled = line.score().method_27661().method_10862(style.method_36139(scoreColor));
                int scoreWidth = font.method_27525(scoreStyled);
                // Scores are right-aligned to the content edge, so scores of different widths line
                // up on the right.
                OverlayText.draw(gfx, font, scoreStyled, right - scoreWidth, rowY, scoreColor, cfg);
            }
            rowY += lineHeight;
        }
    }

    // endregion
}
