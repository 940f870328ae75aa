/*
 * Computes each overlay module's on-screen panel rectangle from its measured content size, scale
 * and normalized position, easing width and height toward the target. Per-module state is keyed by
 * module id in a singleton map. Each animated measure call ticks that module's animation once, and
 * retainOnly discards state for ids no longer shown. While a panel shrinks to empty, its last
 * non-empty size is kept as a reference, so the collapse stays anchored by whichever screen third
 * holds its center.
 */
package dorneno.ddrx.client.render;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;

/**
 * 叠层模块尺寸过渡：平滑伸缩面板尺寸。
 */
@Environment(EnvType.CLIENT)
public final class OverlayPanelAnimator {

	private static final OverlayPanelAnimator INSTANCE = new OverlayPanelAnimator();

	/** 小于此尺寸视为不可见，返回零尺寸区域。 */
	private static final int MIN_VISIBLE_PX = 3;

	/**
	 * Entries are created lazily by measure and removed only by retainOnly.
	 */
	private final Map<String, SizeAnim> states = new HashMap<>();

	private OverlayPanelAnimator() {
	}

	public static OverlayPanelAnimator get() {
		return INSTANCE;
	}

	public OverlayPanelLayout.PanelEntry measure(
			class_327 font,
			OverlayModule module,
			ModuleConfig cfg,
			int screenW,
			int screenH
	) {
		return measure(font, module, cfg, screenW, screenH, true);
	}

	/**
	 * @param animate 为 false 时立即吸附目标尺寸。
	 */
	public OverlayPanelLayout.PanelEntry measure(
			class_327 font,
			OverlayModule module,
			ModuleConfig cfg,
			int screenW,
			int screenH,
			boolean animate
	) {
		ModuleSize size = module.measure(font, cfg);
		// The scaled size is rounded and floored at zero. A panel counts as empty only when both
		// sides are zero, so 40x0 content still gets padded on both axes.
		int contentW = Math.max(0, Math.round(size.width() * cfg.scale));
		int contentH = Math.max(0, Math.round(size.height() * cfg.scale));
		boolean empty = contentW == 0 && contentH == 0;
		// 内容四周各留 4px 内边距
		int targetW = empty ? 0 : contentW + OverlayPanelLayout.PADDING * 2;
		int targetH = empty ? 0 : contentH + OverlayPanelLayout.PADDING * 2;

		// The state is still created and snapped here, so a later animated call continues from the
		// current size instead of growing from zero.
		if (!animate || !UiMotion.overlayMotionEnabled(cfg)) {
			SizeAnim anim = states.computeIfAbsent(module.id(), id -> new SizeAnim(targetW, targetH));
			anim.width.snap(targetW);
			anim.height.snap(targetH);
			anim.wasEmpty = empty;
			if (empty) return boundsFrom(cfg, module, screenW, screenH, 0, 0);
			return boundsFrom(cfg, module, screenW, screenH, targetW, targetH);
		}

		// A module's first animated, non-empty call starts at 0x0 so the panel grows in. An empty
		// one stores a zero-size state and gets a degenerate rectangle.
		SizeAnim anim = states.get(module.id());
		if (anim == null) {
			if (empty) {
				anim = new SizeAnim(0f, 0f);
				anim.wasEmpty = true;
				states.put(module.id(), anim);
				return boundsFrom(cfg, module, screenW, screenH, 0, 0);
			}
			anim = new SizeAnim(0f, 0f);
			anim.wasEmpty = false;
			states.put(module.id(), anim);
		} else if (anim.wasEmpty && !empty) {
			anim.width.snap(0f);
			anim.height.snap(0f);
			anim.wasEmpty = false;
		}

		// 目标变空：保留上一帧 referenceW/H，动画收缩时仍按原锚点插值
		if (empty) {
			anim.wasEmpty = true;
		}
		if (!empty) {
			anim.referenceW = targetW;
			anim.referenceH = targetH;
		}

		anim.width.setTarget(targetW);
		anim.height.setTarget(targetH);
		// Both axes use the same style-dependent speed, and each call advances the transition by
		// exactly one tick.
		float speed = UiMotion.overlaySizeSpeed(cfg.renderStyle);
		anim.width.tick(speed);
		anim.height.tick(speed);

		int panelW = Math.round(anim.width.get());
		int panelH = Math.round(anim.height.get());
		// This returns zero size for an emptying panel that has shrunk to at most 3x3, including
		// exactly 3x3.
		if (empty && panelW <= MIN_VISIBLE_PX && panelH <= MIN_VISIBLE_PX) {
			return boundsFrom(cfg, module, screenW, screenH, 0, 0);
		}
		// Any panel with either side below 3px returns zero size, including a growing one, so it
		// appears only once both sides reach 3.
		if (panelW < MIN_VISIBLE_PX || panelH < MIN_VISIBLE_PX) {
			return boundsFrom(cfg, module, screenW, screenH, 0, 0);
		}

		// 空目标仍用 referenceW/H 算原点与锚点，避免尺寸塌锚
		int rw = Math.max(panelW, anim.referenceW);
		int rh = Math.max(panelH, anim.referenceH);

		// The base clamps cfg.x and cfg.y times the screen size so the whole reference box stays
		// on screen.
		int baseX = Math.clamp(Math.round(cfg.x * screenW), 0, Math.max(0, screenW - rw));
		int baseY = Math.clamp(Math.round(cfg.y * screenH), 0, Math.max(0, screenH - rh));
		float anchorX = anchor(baseX + rw / 2f, screenW);
		float anchorY = anchor(baseY + rh / 2f, screenH);

		int x = baseX + Math.round((rw - panelW) * anchorX);
		int y = baseY + Math.round((rh - panelH) * anchorY);
		return new OverlayPanelLayout.PanelEntry(module.id(), module, cfg, x, y, x + panelW, y + panelH);
	}

	/**
	 * Copies the ids into a set, then removes every state whose id is absent; an empty iterable
	 * clears all state.
	 */
	public void retainOnly(Iterable<String> activeIds) {
		HashSet<String> keep = new HashSet<>();
		for (String id : activeIds) {
			keep.add(id);
		}
		Iterator<Map.Entry<String, SizeAnim>> it = states.entrySet().iterator();
		while (it.hasNext()) {
			if (!keep.contains(it.next().getKey())) {
				it.remove();
			}
		}
	}

	/**
	 * Clamps the top-left corner so the full panel fits on screen. A zero-size panel keeps the
	 * unclamped position, with x2 = x1 and y2 = y1.
	 */
	private static OverlayPanelLayout.PanelEntry boundsFrom(
			ModuleConfig cfg,
			OverlayModule module,
			int screenW,
			int screenH,
			int panelW,
			int panelH
	) {
		int x = Math.round(cfg.x * screenW);
		int y = Math.round(cfg.y * screenH);
		if (panelW > 0 && panelH > 0) {
			x = Math.max(0, Math.min(x, Math.max(0, screenW - panelW)));
			y = Math.max(0, Math.min(y, Math.max(0, screenH - panelH)));
			return new OverlayPanelLayout.PanelEntry(
					module.id(), module, cfg, x, y, x + panelW, y + panelH);
		}
		return new OverlayPanelLayout.PanelEntry(module.id(), module, cfg, x, y, x, y);
	}

	/**
	 * On a 900px screen, a center of 250 gives 0, 500 gives 0.5 and 700 gives 1, while exactly 300
	 * or 600 gives 0.5.
	 */
	static float anchor(float center, int screen) {
		return center < screen / 3f ? 0f : center > screen * 2f / 3f ? 1f : 0.5f;
	}

	@Environment(EnvType.CLIENT)
	private static final class SizeAnim {
		final AnimFloat width;
		final AnimFloat height;
		boolean wasEmpty;
		/** 非空目标时记录的参考尺寸；空状态收缩时沿用，避免锚点塌成 0。 */
		int referenceW;
		int referenceH;

		/**
		 * The reference size is the truncated starting size, and wasEmpty is set only for a 0x0
		 * start.
		 */
		SizeAnim(float w, float h) {
			this.referenceW = (int) w;
			this.referenceH = (int) h;
			this.width = new AnimFloat(w);
			this.height = new AnimFloat(h);
			this.wasEmpty = w <= 0f && h <= 0f;
		}
	}
}
