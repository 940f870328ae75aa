/*
 * Draws rounded menu panels, containers, input fields and knobs. For each call it either registers
 * a glass panel with the liquid-glass compat layer, pastes only a base-color texture, or draws on
 * the CPU. The choice depends on usesGpuGlass (the forced-performance flag, the effective style
 * and whether the compat layer is active) and on the current LiquidGlassUiPass phase, so the same
 * drawing code can run once per pass. During registration, panel bounds are mapped to screen space
 * through the graphics pose and intersected with the top of a static clip stack, which callers
 * push and pop in matching pairs.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayDeque;
import java.util.Deque;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassPanelMode;
import dorneno.ddrx.client.render.liquidglass.OverlayGlassStyle;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;

@Environment(EnvType.CLIENT)
public final class MenuChromeRenderer {

	@Environment(EnvType.CLIENT)
	private record ClipRect(int x1, int y1, int x2, int y2) {}

	/**
	 * Each pushed rectangle is already intersected with the one below it, so the top is the
	 * intersection of everything on the stack and clipBounds only needs to read the top.
	 */
	private static final Deque<ClipRect> registrationClipStack = new ArrayDeque<>();

	/** 强制性能渲染模式。 */
	private static boolean forcePerformance;

	/**
	 * While true, usesGpuGlass returns false for every style, so every call takes the CPU path
	 * until the flag is reset.
	 */
	public static void forcePerformance(boolean force) {
		forcePerformance = force;
	}

	private MenuChromeRenderer() {
	}

	/**
	 * Pushing (0,0,100,100) and then (50,-10,200,60) stores (50,0,100,60). The stored rectangle
	 * may be empty (x2 <= x1), and then clipBounds drops every registration until it is popped.
	 */
	public static void pushRegistrationClip(int x1, int y1, int x2, int y2) {
		if (!registrationClipStack.isEmpty()) {
			ClipRect parent = registrationClipStack.peek();
			x1 = Math.max(x1, parent.x1());
			y1 = Math.max(y1, parent.y1());
			x2 = Math.min(x2, parent.x2());
			y2 = Math.min(y2, parent.y2());
		}
		registrationClipStack.push(new ClipRect(x1, y1, x2, y2));
	}

	/**
	 * A pop on an empty stack is ignored rather than throwing.
	 */
	public static void popRegistrationClip() {
		if (!registrationClipStack.isEmpty()) registrationClipStack.pop();
	}

	/** 当前风格下是否走 GPU 液态玻璃注册/绘制路径。 */
	public static boolean usesGpuGlass() {
		RenderStyle style = UiGraphicsStatus.effectiveStyle();
		return !forcePerformance
				&& style != RenderStyle.PERFORMANCE
				&& LiquidGlassCompats.get().isActive();
	}

	/** 圆角面板：GPU 玻璃注册阶段注册面板，绘制阶段只贴底色纹理；否则 CPU 绘制。 */
	public static void panel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			int borderColor,
			int borderThickness
	) {
		// On the GPU path outside both the register and draw phases, execution falls through to
		// the CPU drawing below.
		if (usesGpuGlass()) {
			if (LiquidGlassUiPass.isRegister()) {
				registerWidgetPanel(gfx, x1, y1, x2, y2, fillColor, radius);
				return;
			}
			if (LiquidGlassUiPass.isDraw()) {
				// 绘制阶段只贴底色纹理
				PerformanceSurface.texture(gfx, x1, y1, x2, y2, fillColor);
				return;
			}
		}

		// The CPU path draws the styled rounded panel first, then lays the base-color texture over
		// the same bounds.
		drawCpuStyledPanel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness);
		PerformanceSurface.texture(gfx, x1, y1, x2, y2, fillColor);
	}

	/** CPU 风格底图（圆角描边）。 */
	private static void drawCpuStyledPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int radius,
			int fillColor,
			int borderColor,
			int borderThickness
	) {
		PerformanceSurface.panel(gfx, x1, y1, x2, y2, radius, fillColor, borderColor, borderThickness);
	}

	/** 容器板块。 */
	public static void container(class_332 gfx, int x1, int y1, int x2, int y2, int radius) {
		// During registration a container takes its own route rather than the widget tint route
		// inside panel.
		if (usesGpuGlass() && LiquidGlassUiPass.isRegister()) {
			registerContainerPanel(gfx, x1, y1, x2, y2, UiChrome.CONTAINER_FILL, radius);
			return;
		}
		// In the draw phase a container draws nothing at all, unlike panel, which still pastes its
		// texture.
		if (usesGpuGlass() && LiquidGlassUiPass.isDraw()) return;
		panel(gfx, x1, y1, x2, y2, radius, UiChrome.CONTAINER_FILL, UiChrome.CONTAINER_BORDER, 1);
	}

	/** 输入框类微容器。 */
	public static void field(class_332 gfx, int x1, int y1, int x2, int y2, int radius) {
		// Fields delegate entirely to panel, so they follow the same register/draw/CPU split, with
		// field colors and a 1px border.
		panel(gfx, x1, y1, x2, y2, radius, UiChrome.FIELD_FILL, UiChrome.FIELD_BORDER, 1);
	}

	/** 开关旋钮；GPU 玻璃注册阶段跳过，其余情况 CPU 绘制。 */
	public static void knob(class_332 gfx, int x1, int y1, int x2, int y2, int fillColor) {
		// Knobs are never registered as glass, but in the GPU draw phase they are still drawn
		// below according to style.
		if (usesGpuGlass() && LiquidGlassUiPass.isRegister()) return;

		RenderStyle style = UiGraphicsStatus.effectiveStyle();
		if (style == RenderStyle.PERFORMANCE) {
			PerformanceSurface.fillStepped(gfx, x1, y1, x2, y2, 2, fillColor);
			return;
		}

		// The radius equals the longer side, for example 20 for a 20x10 knob, so it is never below
		// half of either side.
		int radius = Math.max(x2 - x1, y2 - y1);
		if (style == RenderStyle.EPIC) {
			GlassPanel.liquidGlassPanel(gfx, x1, y1, x2, y2, radius, fillColor, false);
		} else {
			GlassPanel.frostPanel(gfx, x1, y1, x2, y2, radius, fillColor);
		}
	}

	/** 容器板块注册：不覆盖着色透明度（-1）。 */
	private static void registerContainerPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int fillColor,
			float radius
	) {
		registerPanelImpl(gfx, x1, y1, x2, y2, fillColor, 0f, -1f, radius, true);
	}

	/** 控件面板注册：按填充色计算着色透明度。 */
	private static void registerWidgetPanel(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int fillColor,
			float radius
	) {
		registerPanelImpl(gfx, x1, y1, x2, y2, fillColor, 0f, widgetTintAlpha(fillColor), radius, true);
	}

	/**
	 * Uses UiChrome's colored-widget alpha when it is non-negative. Otherwise it scales the fill's
	 * alpha byte so that 0.80 maps to full tint, then floors the result at UI_WIDGET_TINT_ALPHA.
	 * For example, byte 102 gives 0.4, and 0.4 / 0.8 gives 0.5 before the floor is applied.
	 */
	private static float widgetTintAlpha(int fillColor) {
		float colored = UiChrome.coloredWidgetGlassTintAlpha(fillColor);
		if (colored >= 0f) return colored;
		float alpha = ((fillColor >>> 24) & 0xFF) / 255f;
		float fromFill = Math.min(1f, alpha / 0.80f);
		return Math.max(fromFill, OverlayGlassStyle.UI_WIDGET_TINT_ALPHA);
	}

	private static void registerPanelImpl(
			class_332 gfx,
			int x1,
			int y1,
			int x2,
			int y2,
			int fillColor,
			float smoothing,
			float tintAlphaOverride,
			float cornerRadius,
			boolean layerOver
	) {
		// Bounds are transformed before clipping, so clip rectangles are compared against
		// screen-space bounds. A null result means no overlap, and nothing is registered.
		int[] bounds = boundsInScreenSpace(gfx, x1, y1, x2, y2);
		bounds = clipBounds(bounds);
		if (bounds == null) return;

		RenderStyle style = UiGraphicsStatus.effectiveStyle();
		// EPIC registers liquid glass; every other style that reaches here registers frosted
		// glass.
		OverlayGlassPanelMode mode = style == RenderStyle.EPIC
				? OverlayGlassPanelMode.LIQUID : OverlayGlassPanelMode.FROSTED;
		LiquidGlassCompats.get().registerPanel(
				gfx,
				bounds[0], bounds[1], bounds[2], bounds[3],
				fillColor,
				BackgroundMode.STYLE_DEFAULT,
				CornerMask.ALL,
				mode,
				smoothing,
				tintAlphaOverride,
				cornerRadius,
				layerOver);
	}

	/**
	 * Returns the same array when no clip is active, and a new array otherwise. For example,
	 * bounds (10,10,50,50) with clip (0,0,40,60) become (10,10,40,50), and a zero-width or
	 * zero-height overlap returns null.
	 */
	private static int[] clipBounds(int[] bounds) {
		if (registrationClipStack.isEmpty()) return bounds;

		ClipRect clip = registrationClipStack.peek();
		int x1 = Math.max(bounds[0], clip.x1());
		int y1 = Math.max(bounds[1], clip.y1());
		int x2 = Math.min(bounds[2], clip.x2());
		int y2 = Math.min(bounds[3], clip.y2());
		if (x2 <= x1 || y2 <= y1) return null;
		return new int[]{x1, y1, x2, y2};
	}

	/**
	 * All four corners are transformed and their min and max taken, so a rotated or mirrored pose
	 * still yields an axis-aligned box. Values are rounded to the nearest integer, so a 1.5 scale
	 * maps (0,0,10,10) to (0,0,15,15).
	 */
	private static int[] boundsInScreenSpace(class_332 gfx, int x1, int y1, int x2, int y2) {
		Vector2f v = new Vector2f();
		Matrix3x2fStack pose = gfx.method_51448();
		float minX = Float.MAX_VALUE;
		float minY = Float.MAX_VALUE;
		float maxX = -Float.MAX_VALUE;
		float maxY = -Float.MAX_VALUE;
		for (int px : new int[]{x1, x2}) {
			for (int py : new int[]{y1, y2}) {
				pose.transformPosition(px, py, v);
				minX = Math.min(minX, v.x);
				minY = Math.min(minY, v.y);
				maxX = Math.max(maxX, v.x);
				maxY = Math.max(maxY, v.y);
			}
		}
		return new int[]{Math.round(minX), Math.round(minY), Math.round(maxX), Math.round(maxY)};
	}
}
