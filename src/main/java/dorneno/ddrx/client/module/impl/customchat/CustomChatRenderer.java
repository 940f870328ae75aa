/*
 * Draws the custom chat overlay as plain message rows or as chat bubbles, for the in-game HUD, the
 * open chat screen and a settings preview. Each render normalises settings through ensureDefaults
 * and the size helpers, then pulls filtered entries from CustomChatHistory. It lays the rows out
 * upward from the bottom of the box, draws the background panels and then the text. When the HUD
 * pass joins the shared GPU glass batch, the text draw is stored in pendingHudDraw and replayed by
 * drawPendingAfterGlass, so prepareSharedHud must run first in each frame. Each non-preview draw
 * also refills CLICKABLE_LINES, which findStyleAt hit-tests against mouse coordinates.
 */
package dorneno.ddrx.client.module.impl.customchat;

import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_11247;
import net.minecraft.class_12225;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_408;
import net.minecraft.class_5250;
import net.minecraft.class_5481;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import net.minecraft.class_9848;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3x2f;

import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.hud.InGameHudVisibility;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.render.CornerMask;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.ui.GlassPanel;

@Environment(EnvType.CLIENT)
public final class CustomChatRenderer {
	/**
	 * Content draw captured by the last HUD pass that joined the GPU glass batch, or null when
	 * nothing is waiting; prepareSharedHud clears it first and drawPendingAfterGlass consumes it
	 * once.
	 */
	private static PendingHudDraw pendingHudDraw;
	/**
	 * Text lines with the positions they were drawn at during the latest non-preview render;
	 * cleared at the start of that render, appended to while content is drawn (including a
	 * deferred draw), and read by findStyleAt.
	 */
	private static final List<ClickableLine> CLICKABLE_LINES = new ArrayList<>();
	/** Position matching vanilla chat for in-game preview anchor. */
	public static final int VANILLA_MESSAGE_INDENT = 4;
	/**
	 * Gap between the bottom of the HUD chat box and the value from gfx.method_51443(), used by
	 * prepareSharedHud.
	 */
	public static final int VANILLA_BOTTOM_MARGIN = 30;
	/**
	 * Preview caps: measure and render clamp width and height to these, and visibleEntries and
	 * maxBoxHeight keep at most PREVIEW_MAX_LINES entries or lines.
	 */
	public static final int PREVIEW_MAX_WIDTH = 240;
	public static final int PREVIEW_MAX_HEIGHT = 148;
	public static final int PREVIEW_MAX_LINES = 5;

	/**
	 * Default ARGB bubble tints; bubbleFill blends them over the style's glass colour through
	 * blendTint rather than drawing them directly.
	 */
	public static final int DEFAULT_OWN_BUBBLE_TINT = 0x332F6FED;
	public static final int DEFAULT_OTHER_BUBBLE_TINT = 0x2816181F;
	public static final int DEFAULT_NORMAL_CHAT_FILL = 0xFF2C323C;
	/**
	 * Background opacity in percent, stored under the bgOpacity extra and turned into a 0.05 to 1
	 * factor by bgOpacityFactor.
	 */
	public static final int DEFAULT_BG_OPACITY = 38;

	/**
	 * Sizes in unscaled pixels; each use multiplies by the size factor and rounds.
	 */
	private static final int HEAD_SIZE = 8;
	private static final int HEAD_GAP = 3;
	private static final int LINE_GAP = 2;
	private static final int NORMAL_PAD = 4;
	private static final int NORMAL_MIN_WIDTH = 48;
	private static final int BUBBLE_PAD_X = 6;
	private static final int BUBBLE_PAD_Y = 4;
	private static final int BUBBLE_GAP = 1;
	private static final int NAME_GAP = 2;
	private static final int TAIL_SIZE = 6;
	/**
	 * Entry animation lengths in nanoseconds, compared against System.nanoTime() in animProgress:
	 * 0.28 s for normal rows and 0.36 s for bubbles.
	 */
	private static final long ANIM_NANOS = 280_000_000L;
	private static final long BUBBLE_ANIM_NANOS = 360_000_000L;
	/**
	 * Age in client ticks after which a live (non-history) message is hidden; messageAlpha fades
	 * it over the last 40 of these ticks.
	 */
	static final int FADE_TICKS = 200;
	/**
	 * Fallback for the maxLines extra before it is clamped to 3 to 40.
	 */
	private static final int MAX_VISIBLE_DEFAULT = 12;

	private static final DateTimeFormatter TIME_FMT = DateTimeFormatter.ofPattern("HH:mm");

	private CustomChatRenderer() {}

	/**
	 * Applies one-time settings migrations, each guarded by a boolean flag in the extras so it
	 * runs once per config. The steps reset the background mode, move a NONE background back to
	 * the style default when the older layout flag was set, and reset bubble tints whose alpha
	 * byte exceeds 128 or that equal listed values. It also seeds bgOpacity when absent, and every
	 * call forces scale back to 1; sizing here reads the chatSize extra instead.
	 */
	public static void ensureDefaults(ModuleConfig cfg) {
		if (!cfg.extraBoolean("_ccDefaults", false)) {
			cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
			cfg.scale = 1.0f;
			cfg.setExtra("_ccDefaults", true);
		}
		if (!cfg.extraBoolean("_ccLayoutV3", false)) {
			if (cfg.backgroundMode == BackgroundMode.NONE && cfg.extraBoolean("_ccLayoutV2", false)) {
				cfg.backgroundMode = BackgroundMode.STYLE_DEFAULT;
			}
			cfg.scale = 1.0f;
			cfg.setExtra("_ccLayoutV3", true);
		}
		if (!cfg.extraBoolean("_ccSoftTint", false)) {
			int own = cfg.textColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
			int other = cfg.textColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
			// The alpha test reads the top byte: an own tint with alpha byte 0xCC (204) exceeds
			// 128 and is reset to DEFAULT_OWN_BUBBLE_TINT, while the default's 0x33 (51) is kept.
			if (own == 0xCC2F6FED || ((own >>> 24) & 0xff) > 128) {
				cfg.setTextColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
			}
			if (other == 0xCC1A1D24 || other == 0xCC2A2E38 || ((other >>> 24) & 0xff) > 128) {
				cfg.setTextColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
			}
			cfg.setExtra("_ccSoftTint", true);
		}
		if (!cfg.extra.has("bgOpacity")) {
			cfg.setExtra("bgOpacity", DEFAULT_BG_OPACITY);
		}
		cfg.scale = 1.0f;
	}

	/**
	 * Maps the bgOpacity percentage to a factor clamped to 0.05 to 1, so 38 gives 0.38, 0 gives
	 * 0.05 and 150 gives 1.
	 */
	public static float bgOpacityFactor(ModuleConfig cfg) {
		return Math.max(0.05f, Math.min(1f, cfg.extraInt("bgOpacity", DEFAULT_BG_OPACITY) / 100f));
	}

	public static boolean isBubbles(ModuleConfig cfg) {
		return "BUBBLES".equalsIgnoreCase(cfg.extraString("mode", "NORMAL"));
	}

	/**
	 * Converts the chatSize percentage to a scale clamped to 0.5 to 2: 150 gives 1.5 and 20 gives
	 * 0.5.
	 */
	public static float sizeFactor(ModuleConfig cfg) {
		return Math.max(0.5f, Math.min(2.0f, cfg.extraInt("chatSize", 100) / 100f));
	}

	/**
	 * Unscaled width in pixels, clamped to 80 to 480; callers multiply it by sizeFactor, so 280 at
	 * size 1.5 becomes 420.
	 */
	public static int chatWidth(ModuleConfig cfg) {
		return Math.max(80, Math.min(480, cfg.extraInt("chatWidth", 280)));
	}

	public static int maxLines(ModuleConfig cfg) {
		return Math.max(3, Math.min(40, cfg.extraInt("maxLines", MAX_VISIBLE_DEFAULT)));
	}

	/**
	 * Returns the same box size that render uses, so layout and drawing agree: the scaled width
	 * plus maxBoxHeight, clamped to the preview caps in preview mode.
	 */
	public static ModuleSize measure(class_327 font, ModuleConfig cfg, boolean preview) {
		ensureDefaults(cfg);
		float size = sizeFactor(cfg);
		int width = Math.round(chatWidth(cfg) * size);
		int height = maxBoxHeight(font, cfg, size, preview);
		if (preview) {
			width = Math.min(width, PREVIEW_MAX_WIDTH);
			height = Math.min(height, PREVIEW_MAX_HEIGHT);
		}
		return new ModuleSize(width, height);
	}

	/**
	 * Finds the style under the mouse among lines recorded by the last non-preview render. Only
	 * styles with a non-null method_10970 or method_10969 value count, plus method_10955 when
	 * includeInsertions is set. Each recorded line is rebuilt as a text state at its stored
	 * position with an identity transform and scanned. Later matches overwrite earlier ones, so
	 * the last hit in draw order wins. Returns null when nothing was recorded or no matching style
	 * lies under the point.
	 */
	@Nullable
	public static class_2583 findStyleAt(class_327 font, double mouseX, double mouseY, boolean includeInsertions) {
		if (CLICKABLE_LINES.isEmpty()) return null;
		// A single-element array lets the lambda write the result.
		class_2583[] hit = new class_2583[1];

		Consumer<class_2583> scanner = style -> {
			if (style == null) return;
			boolean useful = style.method_10970() != null
					|| style.method_10969() != null
					|| (includeInsertions && style.method_10955() != null);
			if (useful) hit[0] = style;
		};

		Matrix3x2f identity = new Matrix3x2f();
		float mx = (float) mouseX;
		float my = (float) mouseY;

		for (ClickableLine line : CLICKABLE_LINES) {
			class_11247 state = new class_11247(font, line.text(), identity, line.x(), line.y(),
					class_9848.method_61317(1f), 0, true, true, null);
			class_12225.method_75769(state, mx, my, scanner);
		}
		return hit[0];
	}

	/**
	 * True while a deferred content draw is waiting for drawPendingAfterGlass.
	 */
	public static boolean hasDeferredContent() {
		return pendingHudDraw != null;
	}

	public static void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg, boolean preview) {
		render(gfx, font, x, y, cfg, preview, false, false);
	}

	/**
	 * Same as the public render in non-preview mode: this path flushes its own glass and draws
	 * text at once instead of deferring.
	 */
	public static void renderForOpenChat(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
		render(gfx, font, x, y, cfg, false, false, false);
	}

	/**
	 * Renders the HUD chat as part of the shared glass batch. When the panel uses GPU glass,
	 * the content draw is kept in pendingHudDraw for drawPendingAfterGlass().
	 */
	public static void prepareSharedHud(class_332 gfx) {
		// Cleared first so a frame where the chat is hidden or disabled leaves no stale draw for
		// drawPendingAfterGlass.
		pendingHudDraw = null;
		class_310 mc = class_310.method_1551();
		if (!InGameHudVisibility.shouldRender(mc)) return;
		OverlayModule module = OverlayModuleRegistry.byId("custom_chat");
		if (!(module instanceof CustomChatModule cc)) return;
		if (!module.config().enabled || !module.availability().isAvailable()) return;

		ModuleConfig cfg = cc.config();
		ensureDefaults(cfg);
		class_327 font = mc.field_1772;
		ModuleSize size = measure(font, cfg, false);
		int contentW = Math.max(0, size.width());
		int contentH = Math.max(0, size.height());
		if (contentW <= 0 || contentH <= 0) return;

		int x = VANILLA_MESSAGE_INDENT;
		// Anchors the box bottom VANILLA_BOTTOM_MARGIN above gfx.method_51443(); for example 240 -
		// 30 - 140 gives a top of 70.
		int y = gfx.method_51443() - VANILLA_BOTTOM_MARGIN - contentH;
		// Joins the shared batch, so the glass is not flushed here and the text may be deferred
		// into pendingHudDraw.
		render(gfx, font, x, y, cfg, false, true, false);
	}

	/**
	 * Draws the content deferred by prepareSharedHud, if any; meant to run after the glass
	 * batch has been flushed so the text lands on top of the panel.
	 */
	public static void drawPendingAfterGlass(class_332 gfx) {
		// Read and cleared before drawing, so each pending draw runs at most once even if this is
		// called again.
		PendingHudDraw pending = pendingHudDraw;
		pendingHudDraw = null;
		if (pending != null) pending.draw(gfx);
	}

	/**
	 * Core draw path: sizes the box like measure, updates focus and click state only for live
	 * renders, gathers entries, picks the bubble or normal layout, then ticks the view state.
	 * Preview renders leave CLICKABLE_LINES untouched and do not tick the view.
	 */
	private static void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg, boolean preview,
			boolean joinSharedGlassBatch, boolean deferGpuFlush) {
		ensureDefaults(cfg);
		float size = sizeFactor(cfg);
		int width = Math.round(chatWidth(cfg) * size);
		int maxH = maxBoxHeight(font, cfg, size, preview);
		if (preview) {
			width = Math.min(width, PREVIEW_MAX_WIDTH);
			maxH = Math.min(maxH, PREVIEW_MAX_HEIGHT);
		}

		class_310 mc = class_310.method_1551();
		boolean screenFocused = mc.field_1755 instanceof class_408;
		CustomChatViewState view = CustomChatViewState.get();
		if (!preview) {
			// Lines from the previous frame are dropped before this frame records them again.
			CLICKABLE_LINES.clear();
			view.updateFocus(screenFocused);
		}
		List<CustomChatEntry> entries = visibleEntries(cfg, preview, view);
		// Animations never run in preview, so the preview shows settled rows.
		boolean animate = !preview && cfg.extraBoolean("messageAnimations", true);
		boolean batchGlass = joinSharedGlassBatch || deferGpuFlush;

		if (isBubbles(cfg)) {
			renderBubbles(gfx, font, x, y, width, maxH, cfg, entries, size, view, animate, preview, batchGlass);
		} else {
			renderNormal(gfx, font, x, y, width, maxH, cfg, entries, size, view, animate, preview, batchGlass);
		}
		if (!preview) view.tick();
	}

	/** True when the chat panel goes through the LiquidGlass GPU path (not flat/frost Java paths). */
	public static boolean usesGpuGlass(ModuleConfig cfg) {
		return cfg.backgroundMode != BackgroundMode.NONE
				&& cfg.renderStyle != RenderStyle.PERFORMANCE
				&& LiquidGlassCompats.get().isActive();
	}

	/**
	 * Flushes the GPU glass batch right away only for a live panel that went through GPU glass and
	 * is not part of a shared batch.
	 */
	private static void finishGlassBatch(boolean batchWithOthers, boolean registeredGpuPanel, boolean preview) {
		if (preview || batchWithOthers || !registeredGpuPanel) return;
		LiquidGlassCompats.get().flushGlassBatch(false);
	}

	/**
	 * Draws a preview panel directly by render style: EPIC uses the liquid glass panel, NORMAL the
	 * frost panel with an optional outline, and any other style the plain panel. The radius is 8
	 * with rounded corners and 2 otherwise, the outline is at least 1 pixel, and a null mask means
	 * all corners.
	 */
	private static void paintPreviewPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			ModuleConfig panelCfg,
			@Nullable CornerMask corners
	) {
		int fill = panelCfg.customBackgroundColor;
		int radius = panelCfg.roundedCorners ? 8 : 2;
		int outline = Math.max(1, Math.round(panelCfg.outlineThickness));
		CornerMask mask = corners != null ? corners : CornerMask.ALL;
		if (panelCfg.renderStyle == RenderStyle.EPIC) {
			GlassPanel.liquidGlassPanel(gfx, x1, y1, x2, y2, radius, fill, false, mask);
		} else if (panelCfg.renderStyle == RenderStyle.NORMAL) {
			GlassPanel.frostPanel(gfx, x1, y1, x2, y2, radius, fill, mask,
					panelCfg.outlineEnabled, panelCfg.outlineColor, outline);
		} else {
			GlassPanel.panel(gfx, x1, y1, x2, y2, radius, fill,
					panelCfg.outlineColor, outline, mask);
		}
	}

	public static int maxBoxHeight(class_327 font, ModuleConfig cfg, float size) {
		return maxBoxHeight(font, cfg, size, false);
	}

	/**
	 * Height of the tallest box: one row height times the line count plus padding, never less than
	 * a single row. With font height 9 at size 1 and heads on, a normal row is max(9, 8) + 2 = 11,
	 * so 12 lines give 12 * 11 + 8 = 140. A bubble row without time is name 11 + bubble 17 + tail
	 * 6 + gap 1 = 35, so 12 lines give 420.
	 */
	public static int maxBoxHeight(class_327 font, ModuleConfig cfg, float size, boolean preview) {
		int lines = maxLines(cfg);
		if (preview) lines = Math.min(lines, PREVIEW_MAX_LINES);
		// Line height never drops below the font height, even when size is under 1.
		int lineH = Math.max(font.field_2000, Math.round(font.field_2000 * size));
		if (isBubbles(cfg)) {
			int nameH = lineH + Math.round(NAME_GAP * size);
			int timeH = cfg.extraBoolean("showTime", false)
					? Math.max(1, Math.round(font.field_2000 * 0.8f * size)) + Math.round(NAME_GAP * size)
					: 0;
			int bubbleH = lineH + timeH + Math.round(BUBBLE_PAD_Y * 2 * size);
			int tail = Math.round(TAIL_SIZE * size);
			int row = nameH + bubbleH + tail + Math.round(BUBBLE_GAP * size);
			return Math.max(row, lines * row);
		}
		boolean showHeads = cfg.extraBoolean("showHeads", true);
		int head = showHeads ? Math.round(HEAD_SIZE * size) : 0;
		int rowH = Math.max(lineH, head) + Math.round(LINE_GAP * size);
		int pad = Math.round(NORMAL_PAD * 2 * size);
		return Math.max(rowH + pad, lines * rowH + pad);
	}

	/**
	 * Builds the entries to show, oldest first. Outside history, only entries younger than
	 * FADE_TICKS pass. In history or preview, the search query filters by case-insensitive
	 * substring of the plain text. The newest max(maxLines * 3, 24) matches are kept (36 for 12
	 * lines), and in history the scroll offset becomes a pixel target for the view.
	 */
	private static List<CustomChatEntry> visibleEntries(ModuleConfig cfg, boolean preview, CustomChatViewState view) {
		CustomChatHistory.get().ensureSeeded();
		List<CustomChatEntry> all = CustomChatHistory.get().snapshot();
		// An empty history in preview falls back to demo entries, so the preview has something to
		// show.
		if (all.isEmpty() && preview) {
			all = CustomChatHistory.demoEntries();
		}
		class_310 mc = class_310.method_1551();
		// The tick count defaults to 0 when field_1705 is null, which makes every entry's age
		// relative to zero.
		int tick = mc.field_1705 != null ? mc.field_1705.method_1738() : 0;
		boolean showHistory = preview || view.showHistory();
		String query = showHistory ? view.searchQuery().trim().toLowerCase(Locale.ROOT) : "";
		List<CustomChatEntry> pool = new ArrayList<>();
		for (CustomChatEntry entry : all) {
			if (!query.isEmpty() && !entry.plainText().toLowerCase(Locale.ROOT).contains(query)) continue;
			if (!showHistory) {
				int age = tick - entry.addedTick();
				if (age > FADE_TICKS) continue;
			}
			pool.add(entry);
		}
		int scroll = showHistory ? CustomChatHistory.get().scrollOffset() : 0;
		int maxVisible = Math.max(maxLines(cfg) * 3, 24);
		List<CustomChatEntry> filtered = new ArrayList<>();
		// Walks from the newest end, so the cap drops the oldest matches.
		for (int i = pool.size() - 1; i >= 0 && filtered.size() < maxVisible; i--) {
			filtered.add(pool.get(i));
		}
		if (showHistory) {
			float approx = Math.max(8f, CustomChatHistory.get().approxRowHeight());
			// The scroll limit is one approximate row per entry past the first: 50 matches at 11
			// px give 49 * 11 = 539 px. The row height is floored at 8.
			float maxPx = Math.max(0f, Math.max(0, pool.size() - 1) * approx);
			view.setScrollTargetPx(scroll * approx, maxPx);
		}
		// Reverses back to chronological order, since the layout walks from the newest entry at
		// the bottom.
		List<CustomChatEntry> chronological = new ArrayList<>(filtered.size());
		for (int i = filtered.size() - 1; i >= 0; i--) {
			chronological.add(filtered.get(i));
		}
		// Preview keeps only the newest PREVIEW_MAX_LINES entries.
		if (preview && chronological.size() > PREVIEW_MAX_LINES) {
			return chronological.subList(chronological.size() - PREVIEW_MAX_LINES, chronological.size());
		}
		return chronological;
	}

	/**
	 * Lays out plain rows. Each message wraps to the width left after padding and the head. Rows
	 * stack upward from the box bottom, offset by scroll and push, and only rows overlapping the
	 * box are kept. One background panel is then sized to the visible content, and the text is
	 * drawn directly or deferred.
	 */
	private static void renderNormal(
			class_332 gfx,
			class_327 font,
			int x,
			int y,
			int width,
			int maxH,
			ModuleConfig cfg,
			List<CustomChatEntry> entries,
			float size,
			CustomChatViewState view,
			boolean animate,
			boolean preview,
			boolean joinSharedGlassBatch
	) {
		int lineH = Math.max(font.field_2000, Math.round(font.field_2000 * size));
		boolean showHeads = cfg.extraBoolean("showHeads", true);
		int head = showHeads ? Math.round(HEAD_SIZE * size) : 0;
		int headGap = Math.round(HEAD_GAP * size);
		int gap = Math.round(LINE_GAP * size);
		int pad = Math.round(NORMAL_PAD * size);
		boolean highlight = cfg.extraBoolean("nameHighlight", true);
		int minW = Math.round(NORMAL_MIN_WIDTH * size);

		class_310 mc = class_310.method_1551();
		int tick = mc.field_1705 != null ? mc.field_1705.method_1738() : 0;
		boolean showHistory = preview || view.showHistory();

		List<PreparedNormal> prepared = new ArrayList<>(entries.size());
		for (CustomChatEntry entry : entries) {
			// The text budget shrinks by head plus gap only for rows that have a sender and show
			// heads, and the wrap width never drops below 8.
			int textBudget = width - pad * 2;
			boolean rowHead = showHeads && entry.senderName() != null;
			if (rowHead) textBudget -= head + headGap;
			class_2561 drawn = styleMessage(entry, cfg, highlight);
			List<class_5481> lines = font.method_1728(drawn, Math.max(8, textBudget));
			// A row is at least one line tall, or head-tall when a head is drawn; a one-line row
			// with an 8 px head at font height 9 stays 9.
			int contentH = Math.max(lines.size() * lineH, rowHead ? head : lineH);
			int textW = 0;
			for (class_5481 line : lines) textW = Math.max(textW, font.method_30880(line));
			int contentW = textW + (rowHead ? head + headGap : 0);
			prepared.add(new PreparedNormal(entry, lines, contentH, contentH + gap, contentW));
		}
		// The newest row's height feeds the history's approximate row height and the view's
		// arrival tracking; visibleEntries uses the approximate height for scroll limits on the
		// next call.
		if (!preview && !prepared.isEmpty()) {
			PreparedNormal newest = prepared.getLast();
			CustomChatHistory.get().setApproxRowHeight(newest.rowH);
			view.noteMessageArrival(CustomChatHistory.get().size(), newest.entry.sentAtMillis(), newest.rowH);
		}
		float scrollPx = (!preview && showHistory) ? view.scrollPx() : 0f;
		float push = preview ? 0f : view.pushPx();

		List<NormalRow> rows = new ArrayList<>();
		// The cursor starts at the inner bottom; positive scroll and push move rows down, which
		// brings older rows above into view.
		float cursorBottom = y + maxH - pad + scrollPx + push;
		float contentTop = y + maxH;
		float contentBottom = y;
		float widestContent = 0f;
		float layoutVisibility = 0f;
		for (int i = prepared.size() - 1; i >= 0; i--) {
			PreparedNormal prep = prepared.get(i);
			float rowTop = cursorBottom - prep.rowH;
			float rowBottom = rowTop + prep.contentH;
			// Rows fully outside the box are skipped but still advance the cursor. Once the cursor
			// is more than maxH above the box top, the loop stops, since every older row lies
			// higher still.
			if (rowBottom <= y || rowTop >= y + maxH) {
				cursorBottom = rowTop;
				if (cursorBottom + prep.rowH < y - maxH) break;
				continue;
			}
			AnimFactors anim = resolveAnim(prep.entry, tick, showHistory, view, animate, ANIM_NANOS, false);
			float base = messageAlpha(prep.entry, tick, showHistory);
			// layoutVisibility tracks the strongest fade alpha among visible rows and later drives
			// the panel's opacity.
			layoutVisibility = Math.max(layoutVisibility, base);
			rows.add(new NormalRow(prep.entry, prep.lines, Math.round(rowTop), prep.contentH, prep.rowH,
					anim.drawAlpha(), anim.progress(), anim.slide()));
			contentTop = Math.min(contentTop, rowTop);
			contentBottom = Math.max(contentBottom, rowBottom);
			widestContent = Math.max(widestContent, prep.contentW);
			cursorBottom = rowTop;
		}

		// The natural size hugs the content. Height is the visible rows' span plus top and bottom
		// padding, capped at maxH. Width is the widest row plus padding, at least minW and capped
		// at width.
		float naturalH = rows.isEmpty() ? 0f : Math.min(maxH, (contentBottom - contentTop) + pad * 2f);
		float naturalW = rows.isEmpty() ? 0f : Math.min(width, Math.max(minW, widestContent + pad * 2f));
		// An empty preview still shows a one-line box about 120 px wide, so the panel is visible.
		if (entries.isEmpty() && preview) {
			naturalH = Math.min(maxH, lineH + pad * 2f);
			naturalW = Math.min(width, Math.max(minW, Math.round(120 * size)));
		}

		float drawH;
		float drawW;
		// In live history, the view animates the container size toward these targets and the drawn
		// size follows it. Otherwise the natural size is drawn at once, while live renders still
		// keep the view's targets in sync.
		if (!preview && showHistory) {
			view.setContainerTargetH(naturalH);
			view.setContainerTargetW(naturalW);
			drawH = Math.max(0f, Math.min(maxH, view.containerH()));
			drawW = Math.max(0f, Math.min(width, view.containerW()));
		} else {
			drawH = Math.max(0f, Math.min(maxH, naturalH));
			drawW = Math.max(0f, Math.min(width, naturalW));
			if (!preview) {
				view.setContainerTargetH(naturalH);
				view.setContainerTargetW(naturalW);
			}
		}
		// The box grows upward from a fixed bottom edge.
		int boxBottom = y + maxH;
		int boxTop = Math.round(boxBottom - drawH);
		int boxRight = Math.round(x + drawW);
		boolean registeredGpu = false;
		// Panels under 5 px in either direction are skipped.
		if (cfg.backgroundMode != BackgroundMode.NONE && drawH > 4 && drawW > 4) {
			float visibility = layoutVisibility;
			if (preview && rows.isEmpty()) {
				visibility = 1f;
			} else if (!rows.isEmpty()) {
				// With rows present, the panel is at least 55% visible when live and fully visible
				// in history, then scaled by bgOpacityFactor.
				visibility = Math.max(visibility, showHistory ? 1f : 0.55f);
			}
			float containerAlpha = clamp01(visibility) * bgOpacityFactor(cfg);
			ModuleConfig panelCfg = messagePanelConfig(cfg, containerAlpha);
			if (preview) {
				paintPreviewPanel(gfx, x, boxTop, boxRight, boxBottom, panelCfg, CornerMask.ALL);
			} else {
				PanelRenderer.drawPanel(gfx, x, boxTop, boxRight, boxBottom, panelCfg, true);
				registeredGpu = usesGpuGlass(cfg);
				finishGlassBatch(joinSharedGlassBatch, registeredGpu, false);
			}
		}

		// Text is deferred only when this pass joined a shared batch and its panel went through
		// GPU glass; the rows are copied so the stored lambda keeps this frame's layout.
		if (joinSharedGlassBatch && registeredGpu) {
			final List<NormalRow> deferredRows = List.copyOf(rows);
			final boolean recordClicks = !preview;
			pendingHudDraw = draw -> drawNormalContent(draw, font, x, boxTop, boxRight, boxBottom, drawW, lineH, showHeads, head,
					headGap, pad, deferredRows, recordClicks);
			return;
		}

		drawNormalContent(gfx, font, x, boxTop, boxRight, boxBottom, drawW, lineH, showHeads, head, headGap, pad, rows, !preview);
	}

	/**
	 * Draws rows between the method_44379 and method_44380 calls over the box, with the top
	 * clamped to 0 and the right edge at least one past x. Entering rows scale from 0.92 to 1
	 * around their centre and slide by their offset; settled rows only slide. Each drawn line is
	 * recorded for findStyleAt at its unscaled position plus slide.
	 */
	private static void drawNormalContent(
			class_332 gfx,
			class_327 font,
			int x,
			int boxTop,
			int boxRight,
			int boxBottom,
			float drawW,
			int lineH,
			boolean showHeads,
			int head,
			int headGap,
			int pad,
			List<NormalRow> rows,
			boolean recordClicks
	) {
		gfx.method_44379(x, Math.max(0, boxTop), Math.max(x + 1, boxRight), boxBottom);
		if (rows.isEmpty()) {
			gfx.method_44380();
			return;
		}
		for (NormalRow row : rows) {
			// Nearly invisible rows are skipped entirely, including their heads and click records.
			if (row.drawAlpha <= 0.02f) continue;
			gfx.method_51448().pushMatrix();
			float slide = row.slide;
			if (row.anim < 1f) {
				// Anim 0.5 gives a scale of 0.96; the translate-scale-translate sequence keeps the
				// row centre fixed while the slide shifts it down.
				float s = 0.92f + 0.08f * row.anim;
				float cx = x + drawW * 0.5f;
				float cy = row.rowTop + row.contentH * 0.5f;
				gfx.method_51448().translate(cx, cy + slide);
				gfx.method_51448().scale(s, s);
				gfx.method_51448().translate(-cx, -cy);
			} else if (slide != 0f) {
				gfx.method_51448().translate(0f, slide);
			}
			int rowX = x + pad;
			int textX = rowX;
			int textY = row.rowTop;
			if (showHeads && row.entry.senderName() != null) {
				// The head is centred vertically in the row, or top-aligned when the content is
				// shorter than the head.
				int headY = row.rowTop + Math.max(0, (row.contentH - head) / 2);
				drawHead(gfx, row.entry.senderName(), rowX, headY, head, row.drawAlpha);
				textX += head + headGap;
			}
			// White text with alpha taken from drawAlpha: 0.75 gives an alpha of 191.
			int color = 0xFFFFFF | (Math.round(row.drawAlpha * 255f) << 24);
			int ly = textY;
			for (class_5481 line : row.lines) {
				gfx.method_51430(font, line, textX, ly, color, false);
				if (recordClicks) {
					CLICKABLE_LINES.add(new ClickableLine(textX, Math.round(ly + row.slide), line));
				}
				ly += lineH;
			}
			gfx.method_51448().popMatrix();
		}
		gfx.method_44380();
	}

	/**
	 * Bubble layout: sizes each bubble with layoutBubble and stacks them upward from the box
	 * bottom with a gap. It keeps rows that overlap the box and have alpha above 0.02, and draws
	 * their panels. Tails, names, text and times are then drawn now or deferred into
	 * pendingHudDraw. An empty entry list shows a hint line instead, using the search-empty text
	 * when a history search is active.
	 */
	private static void renderBubbles(
			class_332 gfx,
			class_327 font,
			int x,
			int y,
			int width,
			int maxH,
			ModuleConfig cfg,
			List<CustomChatEntry> entries,
			float size,
			CustomChatViewState view,
			boolean animate,
			boolean preview,
			boolean joinSharedGlassBatch
	) {
		class_310 mc = class_310.method_1551();
		int tick = mc.field_1705 != null ? mc.field_1705.method_1738() : 0;
		boolean highlight = cfg.extraBoolean("nameHighlight", true);
		boolean showTime = cfg.extraBoolean("showTime", false);
		boolean showHistory = preview || view.showHistory();
		// The tail is at least 4 px, so drawBubbleTail's tail < 2 check never hides it here.
		int tail = Math.max(4, Math.round(TAIL_SIZE * size));
		int gap = Math.round(BUBBLE_GAP * size);

		List<PreparedBubble> prepared = new ArrayList<>(entries.size());
		for (CustomChatEntry entry : entries) {
			BubbleLayout layout = layoutBubble(font, cfg, entry, width, size, tail, showTime);
			prepared.add(new PreparedBubble(entry, layout));
		}
		if (!preview && !prepared.isEmpty()) {
			PreparedBubble newest = prepared.getLast();
			CustomChatHistory.get().setApproxRowHeight(newest.layout.height + gap);
			view.noteMessageArrival(CustomChatHistory.get().size(), newest.entry.sentAtMillis(), newest.layout.height + gap);
		}
		float scrollPx = (!preview && showHistory) ? view.scrollPx() : 0f;
		float push = preview ? 0f : view.pushPx();

		List<BubbleRow> rows = new ArrayList<>();
		// Unlike normal mode there is no bottom padding; the newest bubble's tail area reaches the
		// box bottom.
		float cursorBottom = y + maxH + scrollPx + push;
		for (int i = prepared.size() - 1; i >= 0; i--) {
			PreparedBubble prep = prepared.get(i);
			float rowTop = cursorBottom - prep.layout.height;
			float rowBottom = rowTop + prep.layout.height;
			if (rowBottom <= y || rowTop >= y + maxH) {
				cursorBottom = rowTop - gap;
				if (cursorBottom + prep.layout.height < y - maxH) break;
				continue;
			}
			AnimFactors anim = resolveAnim(prep.entry, tick, showHistory, view, animate, BUBBLE_ANIM_NANOS, true);
			if (anim.drawAlpha() > 0.02f) {
				rows.add(new BubbleRow(prep.entry, prep.layout, Math.round(rowTop), anim.drawAlpha(), anim.slide(), anim.progress()));
			}
			cursorBottom = rowTop - gap;
		}

		// The region between method_44379 and method_44380 is 2 px wider on each side than the
		// box.
		gfx.method_44379(x - 2, y, x + width + 2, y + maxH);
		if (entries.isEmpty()) {
			class_2561 hint = DorneNoFonts.ui(class_2561.method_43471(
					showHistory && !view.searchQuery().isBlank()
							? "dorneno.module.custom_chat.search_empty"
							: "dorneno.module.custom_chat.empty"));
			int ty = y + maxH - font.field_2000 - 2;
			gfx.method_51439(font, hint, x + 2, Math.max(y + 2, ty), 0x80FFFFFF, false);
			gfx.method_44380();
			return;
		}

		boolean registeredGpu = false;
		if (cfg.backgroundMode != BackgroundMode.NONE) {
			for (BubbleRow row : rows) {
				// Panels are placed at the slid position without the row transform, matching the
				// slide that the text later receives through a translate.
				int bubbleY = Math.round(row.rowTop + row.layout.nameHeight + row.slide);
				int fill = bubbleFill(cfg, row.entry, highlight, row.drawAlpha);
				// Own and other messages each leave a different corner unset in the mask.
				CornerMask corners = row.entry.ownMessage()
						? new CornerMask(true, true, true, false)
						: new CornerMask(true, true, false, true);
				ModuleConfig panelCfg = bubblePanelConfig(cfg, fill);
				if (preview) {
					paintPreviewPanel(gfx, x, bubbleY, x + row.layout.bubbleWidth, bubbleY + row.layout.bubbleHeight,
							panelCfg, corners);
				} else {
					PanelRenderer.drawPanel(gfx, x, bubbleY, x + row.layout.bubbleWidth, bubbleY + row.layout.bubbleHeight,
							panelCfg, true, corners);
				}
			}
			if (!preview) {
				registeredGpu = usesGpuGlass(cfg);
				finishGlassBatch(joinSharedGlassBatch, registeredGpu, false);
			}
		}
		gfx.method_44380();

		// As in normal mode, the text is deferred only for a shared batch with a GPU glass panel,
		// using a copy of this frame's rows.
		if (joinSharedGlassBatch && registeredGpu) {
			final List<BubbleRow> deferredRows = List.copyOf(rows);
			final boolean recordClicks = !preview;
			pendingHudDraw = draw -> drawBubbleContent(draw, font, x, y, width, maxH, cfg, size, highlight, showTime, tail, deferredRows, recordClicks);
			return;
		}

		drawBubbleContent(gfx, font, x, y, width, maxH, cfg, size, highlight, showTime, tail, rows, !preview);
	}

	/**
	 * Second bubble pass: draws the tails for every row first, then, per row and under a
	 * scale-and-slide transform, the sender name (other players only), the wrapped text and the
	 * optional time. The text is wrapped again with the stored innerTextWidth, so lines match the
	 * layout. Each line is recorded for findStyleAt at its unscaled position plus slide.
	 */
	private static void drawBubbleContent(
			class_332 gfx,
			class_327 font,
			int x,
			int y,
			int width,
			int maxH,
			ModuleConfig cfg,
			float size,
			boolean highlight,
			boolean showTime,
			int tail,
			List<BubbleRow> rows,
			boolean recordClicks
	) {
		gfx.method_44379(x - 2, y, x + width + 2, y + maxH);
		if (cfg.backgroundMode != BackgroundMode.NONE) {
			for (BubbleRow row : rows) {
				int bubbleY = Math.round(row.rowTop + row.layout.nameHeight + row.slide);
				int fill = bubbleFill(cfg, row.entry, highlight, row.drawAlpha);
				// Tails use the same fill as their panel and are drawn without the row transform.
				drawBubbleTail(gfx, x, bubbleY, row.layout.bubbleWidth, row.layout.bubbleHeight,
						row.entry.ownMessage(), fill, tail, cfg);
			}
		}

		for (BubbleRow row : rows) {
			gfx.method_51448().pushMatrix();
			if (row.anim < 1f) {
				// Bubbles enter from 90% scale: anim 0.5 gives 0.95.
				float s = 0.90f + 0.10f * row.anim;
				float cx = x + row.layout.bubbleWidth * 0.5f;
				float cy = row.rowTop + row.layout.height * 0.5f;
				gfx.method_51448().translate(cx, cy + row.slide);
				gfx.method_51448().scale(s, s);
				gfx.method_51448().translate(-cx, -cy);
			} else {
				gfx.method_51448().translate(0f, row.slide);
			}
			int bubbleX = x;
			int nameColor = applyAlpha(cfg.textColor("name_highlight", 0xFFFFD36A), row.drawAlpha);
			if (row.entry.senderName() != null && !row.entry.ownMessage() && row.layout.nameHeight > 0) {
				int nameY = row.rowTop;
				class_2561 name = class_2561.method_43470(row.entry.senderName())
						.method_10862(DorneNoFonts.moduleTextStyle().method_36139(nameColor));
				gfx.method_51439(font, name, bubbleX + Math.round(NAME_GAP * size), nameY, nameColor, false);
			}

			int bubbleY = row.rowTop + row.layout.nameHeight;
			int textX = bubbleX + Math.round(BUBBLE_PAD_X * size);
			int textY = bubbleY + Math.round(BUBBLE_PAD_Y * size);
			// When highlighting is on, messages that mention the local player use the message
			// highlight colour as the base text colour.
			int textColor = applyAlpha(
					highlight && row.entry.mentionsLocalPlayer() ? cfg.textColor("message_highlight", 0xFFFFE08A) : 0xFFFFFFFF,
					row.drawAlpha);

			class_2561 drawn = styleMessage(row.entry, cfg, highlight);
			List<class_5481> lines = font.method_1728(drawn, row.layout.innerTextWidth);
			int lineH = Math.max(font.field_2000, Math.round(font.field_2000 * size));
			for (class_5481 line : lines) {
				gfx.method_51430(font, line, textX, textY, textColor, false);
				if (recordClicks) {
					CLICKABLE_LINES.add(new ClickableLine(textX, Math.round(textY + row.slide), line));
				}
				textY += lineH;
			}

			// The time sits below the last line, one scaled pixel lower.
			if (showTime && row.layout.timeHeight > 0) {
				String time = formatTime(row.entry.sentAtMillis());
				int timeColor = applyAlpha(0x90A8B0C0, row.drawAlpha);
				gfx.method_51433(font, time, textX, textY + Math.round(1f * size), timeColor, false);
			}
			gfx.method_51448().popMatrix();
		}

		gfx.method_44380();
	}

	/**
	 * Returns progress, alpha and slide for one row. Live messages animate in from their creation
	 * time (bubbles through an ease-out cubic), with alpha equal to the fade alpha times the eased
	 * progress and a slide of up to 10 px for bubbles or 6 px for rows. Messages past FADE_TICKS
	 * that are shown because history is open or closing follow the view's shared reveal progress
	 * instead. Bubble progress 0.5 eases to 0.875, giving a slide of 1.25 px.
	 */
	private static AnimFactors resolveAnim(
			CustomChatEntry entry,
			int tick,
			boolean showHistory,
			CustomChatViewState view,
			boolean animate,
			long durationNanos,
			boolean bubbleEase
	) {
		boolean liveVisible = tick - entry.addedTick() <= FADE_TICKS;
		float baseAlpha = messageAlpha(entry, tick, showHistory);
		final float progress;
		final float slide;
		if (!liveVisible && (view.isClosing() || showHistory)) {
			progress = view.historyRevealProgress(animate);
			slide = (1f - progress) * (bubbleEase ? 10f : 6f);
		} else {
			progress = animate ? animProgress(entry, durationNanos) : 1f;
			final float eased = bubbleEase ? easeOutCubic(progress) : progress;
			slide = (1f - eased) * (bubbleEase ? 10f : 6f);
			return new AnimFactors(eased, baseAlpha * eased, slide);
		}
		float drawAlpha = baseAlpha * progress;
		return new AnimFactors(progress, drawAlpha, slide);
	}

	/**
	 * Formats the time in the system default zone as 24-hour HH:mm.
	 */
	private static String formatTime(long sentAtMillis) {
		LocalTime time = Instant.ofEpochMilli(sentAtMillis).atZone(ZoneId.systemDefault()).toLocalTime();
		return TIME_FMT.format(time);
	}

	/**
	 * Builds a separate panel config for the message box, with the outline and fills faded by
	 * alpha. Gradient modes keep both colours. Any other mode becomes CUSTOM_COLOR: the configured
	 * colour for CUSTOM_COLOR, otherwise the RGB of DEFAULT_NORMAL_CHAT_FILL with the alpha byte
	 * of the style's default colour.
	 */
	private static ModuleConfig messagePanelConfig(ModuleConfig src, float alpha) {
		ModuleConfig panel = new ModuleConfig();
		panel.renderStyle = src.renderStyle;
		panel.outlineEnabled = src.outlineEnabled;
		panel.outlineColor = applyAlpha(src.outlineColor, alpha);
		panel.outlineThickness = src.outlineThickness;
		panel.roundedCorners = src.roundedCorners;
		panel.gradientHorizontal = src.gradientHorizontal;
		if (src.backgroundMode.isGradient()) {
			panel.backgroundMode = src.backgroundMode;
			panel.customBackgroundColor = applyAlpha(src.customBackgroundColor, alpha);
			panel.gradientEndColor = applyAlpha(src.gradientEndColor, alpha);
		} else {
			int fill = src.backgroundMode == BackgroundMode.CUSTOM_COLOR
					? src.customBackgroundColor
					: (0x2C323C | (PanelRenderer.defaultColorFor(src.renderStyle) >>> 24 & 0xFF) << 24);
			panel.backgroundMode = BackgroundMode.CUSTOM_COLOR;
			panel.customBackgroundColor = applyAlpha(fill, alpha);
		}
		return panel;
	}

	/**
	 * Bubble panel config: always rounded and filled with the given colour, with the outline faded
	 * by the fill's own alpha; a fill alpha of 128 roughly halves the outline alpha.
	 */
	private static ModuleConfig bubblePanelConfig(ModuleConfig src, int fill) {
		ModuleConfig panel = new ModuleConfig();
		panel.renderStyle = src.renderStyle;
		panel.backgroundMode = BackgroundMode.CUSTOM_COLOR;
		panel.customBackgroundColor = fill;
		panel.outlineEnabled = src.outlineEnabled;
		panel.outlineColor = applyAlpha(src.outlineColor, (fill >>> 24 & 0xFF) / 255f);
		panel.outlineThickness = src.outlineThickness;
		panel.roundedCorners = true;
		return panel;
	}

	/**
	 * Draws a tail under the bubble's bottom corner, on the right for own messages and on the left
	 * otherwise, as a filled triangle plus a lighter sheen triangle. Coordinates are multiplied by
	 * 4 to match the 0.25 scale. A tail of 6 gives a tip height of max(6, 7) = 7 and a width of
	 * max(3, 4) = 4. Nothing is drawn for a fully transparent fill or a tail under 2.
	 */
	private static void drawBubbleTail(
			class_332 gfx,
			int bubbleX,
			int bubbleY,
			int bubbleW,
			int bubbleH,
			boolean own,
			int fill,
			int tail,
			ModuleConfig cfg
	) {
		if ((fill >>> 24 & 0xFF) == 0 || tail < 2) return;
		int tipH = Math.max(tail, Math.round(tail * 1.2f));
		int tipW = Math.max(3, Math.round(tail * 0.7f));
		// Rasterised at quarter-pixel resolution for smoother edges.
		gfx.method_51448().pushMatrix();
		gfx.method_51448().scale(0.25f, 0.25f);
		int bx = bubbleX * 4;
		int by = bubbleY * 4;
		int bw = bubbleW * 4;
		int bh = bubbleH * 4;
		int th = tipH * 4;
		int tw = tipW * 4;
		// An overlap of 4 quarter-units starts the tail one pixel inside the bubble, so no gap
		// shows at the seam.
		int overlap = 4;
		int ax;
		int ay;
		int bx2;
		int by2;
		int cx;
		int cy;
		if (own) {
			ax = bx + bw;
			ay = by + bh - overlap;
			bx2 = ax - tw;
			by2 = ay;
			cx = ax;
			cy = ay + th;
		} else {
			ax = bx;
			ay = by + bh - overlap;
			bx2 = ax + tw;
			by2 = ay;
			cx = ax;
			cy = ay + th;
		}
		fillTriangleRaw(gfx, ax, ay, bx2, by2, cx, cy, fill);
		// The sheen alpha follows the fill's alpha: 0x38 (56) at full fill and 28 at half.
		int sheen = applyAlpha(0x38FFFFFF, (fill >>> 24 & 0xFF) / 255f);
		if (own) {
			fillTriangleRaw(gfx, ax, ay, bx2, by2, ax - tw / 3, ay + th / 4, sheen);
		} else {
			fillTriangleRaw(gfx, ax, ay, bx2, by2, ax + tw / 3, ay + th / 4, sheen);
		}
		gfx.method_51448().popMatrix();
		// The edge line sits on the tail's outer side, one quarter-pixel wide, at 55% of the fill
		// alpha.
		if (cfg.outlineEnabled && cfg.outlineThickness > 0f) {
			int outline = applyAlpha(cfg.outlineColor, (fill >>> 24 & 0xFF) / 255f * 0.55f);
			gfx.method_51448().pushMatrix();
			gfx.method_51448().scale(0.25f, 0.25f);
			if (own) {
				gfx.method_25294(ax - 1, ay, ax, cy, outline);
			} else {
				gfx.method_25294(ax, ay, ax + 1, cy, outline);
			}
			gfx.method_51448().popMatrix();
		}
	}

	/**
	 * Scanline triangle fill: for each pixel centre in the bounding box, all three edge functions
	 * must share the sign of the total area, which accepts either winding order. Inside pixels
	 * merge into horizontal runs, and each run is one fill call. Triangles with an area under 0.5
	 * are skipped.
	 */
	private static void fillTriangleRaw(
			class_332 gfx,
			int x0,
			int y0,
			int x1,
			int y1,
			int x2,
			int y2,
			int color
	) {
		int minX = Math.min(x0, Math.min(x1, x2));
		int maxX = Math.max(x0, Math.max(x1, x2));
		int minY = Math.min(y0, Math.min(y1, y2));
		int maxY = Math.max(y0, Math.max(y1, y2));
		float area = edge(x0, y0, x1, y1, x2, y2);
		if (Math.abs(area) < 0.5f) return;
		for (int y = minY; y <= maxY; y++) {
			int runStart = -1;
			for (int x = minX; x <= maxX; x++) {
				float px = x + 0.5f;
				float py = y + 0.5f;
				float w0 = edge(x1, y1, x2, y2, px, py);
				float w1 = edge(x2, y2, x0, y0, px, py);
				float w2 = edge(x0, y0, x1, y1, px, py);
				boolean inside = area > 0
						? (w0 >= 0 && w1 >= 0 && w2 >= 0)
						: (w0 <= 0 && w1 <= 0 && w2 <= 0);
				if (inside) {
					if (runStart < 0) runStart = x;
				} else if (runStart >= 0) {
					gfx.method_25294(runStart, y, x, y + 1, color);
					runStart = -1;
				}
			}
			if (runStart >= 0) {
				gfx.method_25294(runStart, y, maxX + 1, y + 1, color);
			}
		}
	}

	/**
	 * Twice the signed area of triangle a, b, c; its sign tells which side of the line from a to b
	 * point c lies on.
	 */
	private static float edge(float ax, float ay, float bx, float by, float cx, float cy) {
		return (cx - ax) * (by - ay) - (cy - ay) * (bx - ax);
	}

	private static float edge(int ax, int ay, int bx, int by, int cx, int cy) {
		return edge((float) ax, ay, bx, by, cx, cy);
	}

	/**
	 * Bubble colour: the style's default glass colour blended with the own or other tint (or the
	 * mention tint when highlighting a mention), then faded by alpha.
	 */
	private static int bubbleFill(ModuleConfig cfg, CustomChatEntry entry, boolean highlight, float alpha) {
		int glass = PanelRenderer.defaultColorFor(cfg.renderStyle);
		int tint;
		if (entry.ownMessage()) {
			tint = cfg.textColor("own_bubble", DEFAULT_OWN_BUBBLE_TINT);
		} else {
			tint = cfg.textColor("other_bubble", DEFAULT_OTHER_BUBBLE_TINT);
		}
		if (highlight && entry.mentionsLocalPlayer()) {
			tint = cfg.textColor("message_highlight", 0x665A4A18);
		}
		int blended = blendTint(glass, tint);
		return applyAlpha(blended, alpha);
	}

	/**
	 * Blends the tint RGB into base by the tint's alpha, capped at 0.55, and adds 40 times that
	 * alpha to the base alpha. The own default tint has alpha 0x33, so ta = 0.2: RGB moves 20%
	 * toward the tint and alpha rises by 8. Tints with alpha at most 0.01 return base unchanged.
	 */
	private static int blendTint(int base, int tint) {
		float ta = (tint >>> 24 & 0xFF) / 255f;
		if (ta <= 0.01f) return base;
		ta = Math.min(0.55f, ta);
		float ba = (base >>> 24 & 0xFF) / 255f;
		int br = base >>> 16 & 0xFF;
		int bg = base >>> 8 & 0xFF;
		int bb = base & 0xFF;
		int tr = tint >>> 16 & 0xFF;
		int tg = tint >>> 8 & 0xFF;
		int tb = tint & 0xFF;
		int r = Math.round(br + (tr - br) * ta);
		int g = Math.round(bg + (tg - bg) * ta);
		int b = Math.round(bb + (tb - bb) * ta);
		int a = Math.round(Math.min(255, ba * 255f + ta * 40f));
		return (a << 24) | (r << 16) | (g << 8) | b;
	}

	/**
	 * Measures one bubble. It is at most 92% of the width (but never below 40) and at least 40
	 * times size wide. Text wraps to that width minus padding, at least 16, and the time string
	 * can widen the bubble. Width 280 at size 1 gives maxBubble 257 and innerMax 245. Total height
	 * is name line (other players only) plus bubble plus tail.
	 */
	private static BubbleLayout layoutBubble(
			class_327 font,
			ModuleConfig cfg,
			CustomChatEntry entry,
			int maxW,
			float size,
			int tail,
			boolean showTime
	) {
		int padX = Math.round(BUBBLE_PAD_X * size);
		int padY = Math.round(BUBBLE_PAD_Y * size);
		int lineH = Math.max(font.field_2000, Math.round(font.field_2000 * size));
		int nameH = (!entry.ownMessage() && entry.senderName() != null)
				? lineH + Math.round(NAME_GAP * size) : 0;
		int timeH = showTime ? Math.max(1, Math.round(font.field_2000 * 0.8f * size)) + Math.round(NAME_GAP * size) : 0;
		int maxBubble = Math.max(40, (int) (maxW * 0.92f));
		int innerMax = Math.max(16, maxBubble - padX * 2);
		class_2561 drawn = styleMessage(entry, cfg, cfg.extraBoolean("nameHighlight", true));
		List<class_5481> lines = font.method_1728(drawn, innerMax);
		int textW = 0;
		for (class_5481 line : lines) {
			textW = Math.max(textW, font.method_30880(line));
		}
		if (showTime) textW = Math.max(textW, font.method_1727(formatTime(entry.sentAtMillis())));
		int bubbleW = Math.min(maxBubble, Math.max(textW + padX * 2, Math.round(40 * size)));
		int bubbleH = lines.size() * lineH + timeH + padY * 2;
		int totalH = nameH + bubbleH + tail;
		return new BubbleLayout(bubbleW, bubbleH, nameH, totalH, innerMax, timeH);
	}

	/**
	 * Recolours mentions of the local player's name. Every styled segment is split around
	 * case-insensitive matches: name parts get the name colour and the rest the message colour,
	 * keeping each segment's other style. Returns the original content when highlighting is off,
	 * no player is present, or the entry does not mention them.
	 */
	private static class_2561 styleMessage(CustomChatEntry entry, ModuleConfig cfg, boolean highlight) {
		class_310 mc = class_310.method_1551();
		String local = mc.field_1724 != null ? mc.field_1724.method_7334().name() : null;
		if (!highlight || local == null || !entry.mentionsLocalPlayer()) {
			return entry.content();
		}

		int msgColor = cfg.textColor("message_highlight", 0xFFFFE08A) & 0xFFFFFF;
		int nameColor = cfg.textColor("name_highlight", 0xFFFFD36A) & 0xFFFFFF;

		String nameLower = local.toLowerCase(Locale.ROOT);
		class_5250 out = class_2561.method_43473();
		entry.content().method_27658((style, text) -> {
			if (text == null || text.isEmpty()) return Optional.empty();
			String lower = text.toLowerCase(Locale.ROOT);
			int i = 0;
			while (i < text.length()) {
				int idx = lower.indexOf(nameLower, i);
				if (idx < 0) {
					out.method_10852(class_2561.method_43470(text.substring(i)).method_10862(style.method_36139(msgColor)));
					break;
				}
				if (idx > i) {
					out.method_10852(class_2561.method_43470(text.substring(i, idx)).method_10862(style.method_36139(msgColor)));
				}
				// Advances past the match, so overlapping occurrences are not matched twice.
				int end = idx + local.length();
				out.method_10852(class_2561.method_43470(text.substring(idx, end)).method_10862(style.method_36139(nameColor)));
				i = end;
			}
			return Optional.empty();
		}, class_2583.field_24360);
		return out;
	}

	/**
	 * Draws a player head, falling back to a second head call and then to a grey rounded square
	 * when drawing throws; heads under 4 px are skipped.
	 */
	private static void drawHead(class_332 gfx, String playerName, int x, int y, int size, float alpha) {
		if (size < 4) return;
		class_8685 skin = resolveSkin(playerName);
		int a = Math.round(Math.max(0f, Math.min(1f, alpha)) * 255f);
		try {
			class_7532.method_44443(gfx, skin, x, y, size, 0xFFFFFF | (a << 24));
		} catch (Throwable t) {
			try {
				class_7532.method_52722(gfx, skin, x, y, size);
			} catch (Throwable ignored) {
				GlassPanel.fillRounded(gfx, x, y, x + size, y + size, 1, applyAlpha(0xFF555555, alpha));
			}
		}
	}

	/**
	 * Skin lookup order: the player list from method_1562() by name, then the local player by
	 * case-insensitive name, then class_1068.method_62620().
	 */
	private static class_8685 resolveSkin(String playerName) {
		class_310 mc = class_310.method_1551();
		if (mc.method_1562() != null) {
			class_640 info = mc.method_1562().method_73471(playerName);
			if (info != null) return info.method_52810();
		}
		if (mc.field_1724 != null && mc.field_1724.method_7334().name().equalsIgnoreCase(playerName)) {
			return mc.field_1724.method_52814();
		}
		return class_1068.method_62620();
	}

	/**
	 * Linear progress from creation time: 140 ms into 280 ms gives 0.5; ages at or past the
	 * duration give 1, and non-positive ages give 0.
	 */
	private static float animProgress(CustomChatEntry entry, long durationNanos) {
		long age = System.nanoTime() - entry.createdNanos();
		if (age >= durationNanos) return 1f;
		if (age <= 0) return 0f;
		return (float) age / durationNanos;
	}

	/**
	 * Computes 1 - (1 - t)^3 with t clamped to 0 to 1, so 0.5 gives 0.875.
	 */
	private static float easeOutCubic(float t) {
		float u = 1f - Math.max(0f, Math.min(1f, t));
		return 1f - u * u * u;
	}

	/**
	 * Full alpha in history. Live messages fade linearly over the last 40 ticks before FADE_TICKS:
	 * age 170 gives (200 - 170) / 40 = 0.75, and an age of 200 or more gives 0. Negative ages stay
	 * fully visible.
	 */
	private static float messageAlpha(CustomChatEntry entry, int tick, boolean showHistory) {
		if (showHistory) return 1f;
		int age = tick - entry.addedTick();
		if (age < 0) return 1f;
		if (age >= FADE_TICKS) return 0f;
		if (age > FADE_TICKS - 40) return (FADE_TICKS - age) / 40f;
		return 1f;
	}

	/**
	 * Scales only the alpha byte, with alpha clamped to 0 to 1: 0x80FFFFFF with 0.5 gets alpha 64
	 * and unchanged RGB.
	 */
	private static int applyAlpha(int argb, float alpha) {
		int a = argb >>> 24 & 0xFF;
		int na = Math.round(a * Math.max(0f, Math.min(1f, alpha)));
		return (argb & 0xFFFFFF) | (na << 24);
	}

	private static float clamp01(float v) {
		return Math.max(0f, Math.min(1f, v));
	}

	/**
	 * Search bar top: SEARCH_GAP plus SEARCH_H above the chat box top.
	 */
	public static int searchBarY(int chatBoxY) {
		return chatBoxY - CustomChatViewState.SEARCH_GAP - CustomChatViewState.SEARCH_H;
	}

	/**
	 * Content draw replayed after the glass batch.
	 */
	@FunctionalInterface
	@Environment(EnvType.CLIENT)
	private interface PendingHudDraw {
		void draw(class_332 gfx);
	}

	/**
	 * A drawn line and its screen position, used for hit testing.
	 */
	@Environment(EnvType.CLIENT)
	private record ClickableLine(int x, int y, class_5481 text) {}

	/**
	 * rowH is contentH plus the line gap; contentW includes the head and its gap.
	 */
	@Environment(EnvType.CLIENT)
	private record PreparedNormal(
			CustomChatEntry entry,
			List<class_5481> lines,
			int contentH,
			int rowH,
			int contentW
	) {}

	@Environment(EnvType.CLIENT)
	private record PreparedBubble(CustomChatEntry entry, BubbleLayout layout) {}

	@Environment(EnvType.CLIENT)
	private record AnimFactors(float progress, float drawAlpha, float slide) {}

	/**
	 * anim is the animation progress, and rowTop is the rounded top before the slide is applied.
	 */
	@Environment(EnvType.CLIENT)
	private record NormalRow(
			CustomChatEntry entry,
			List<class_5481> lines,
			int rowTop,
			int contentH,
			int rowH,
			float drawAlpha,
			float anim,
			float slide
	) {}

	@Environment(EnvType.CLIENT)
	private record BubbleRow(
			CustomChatEntry entry,
			BubbleLayout layout,
			int rowTop,
			float drawAlpha,
			float slide,
			float anim
	) {}

	/**
	 * height is the full row (name line, bubble and tail); innerTextWidth is the wrap width reused
	 * when drawing.
	 */
	@Environment(EnvType.CLIENT)
	private record BubbleLayout(
			int bubbleWidth,
			int bubbleHeight,
			int nameHeight,
			int height,
			int innerTextWidth,
			int timeHeight
	) {}
}
