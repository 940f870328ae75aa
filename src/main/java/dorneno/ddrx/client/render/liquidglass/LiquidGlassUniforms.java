/*
 * Holds one client-wide set of four GPU uniform buffers for the liquid-glass overlay and fills
 * them each frame from the panels registered since the last frame reset. A frame is expected to go
 * through beginFrame, then addPanel calls, then prepareBlurLevels, then uploadSharedUniforms and
 * one or more uploadWidgetInfo calls per mode, with the buffer getters handing the results to the
 * draw code. The buffers are created lazily on the render thread and all four are rebuilt together
 * if any is missing. Panel state, blur levels, dim and discard flags are shared mutable fields of
 * the single instance, cleared by beginFrame.
 */
package dorneno.ddrx.client.render.liquidglass;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.Std140Builder;
import com.mojang.blaze3d.buffers.Std140SizeCalculator;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_9848;

import org.joml.Vector3f;
import org.joml.Vector4f;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class LiquidGlassUniforms {
	/**
	 * Size of every per-widget array in the WidgetInfo buffer; addPanel drops panels past this
	 * count and each upload pads unused slots with zero vectors up to it.
	 */
	public static final int MAX_WIDGETS = 96;
	/**
	 * Upper bound on how many distinct blur radii prepareBlurLevels keeps, after sorting
	 * ascending.
	 */
	public static final int MAX_BLUR_LEVELS = 5;

	private static final LiquidGlassUniforms INSTANCE = new LiquidGlassUniforms();

	public static LiquidGlassUniforms get() {
		return INSTANCE;
	}

	// GPU 缓冲（首次使用时延迟创建）
	private GpuBuffer samplerInfo;
	private GpuBuffer customUniforms;
	private GpuBuffer widgetInfo;
	private GpuBuffer bgConfig;

	/**
	 * Panels registered for the current frame in insertion order; uploadWidgetInfo filters and
	 * stably sorts a copy, so this order decides slot order within each layerOver group.
	 */
	private final List<OverlayGlassPanel> panels = new ArrayList<>();
	private List<Integer> usedBlurRadiiOrdered = new ArrayList<>();
	private final HashMap<Integer, Integer> blurRadiusToIndex = new HashMap<>();
	private float menuDim = 0.0f;
	private float outsideDiscard = 0.0f;

	private LiquidGlassUniforms() {
	}

	/**
	 * Clears frame state and releases every buffer; the next ensureBuffers call, made by either
	 * upload method, recreates them, so getters return null until then.
	 */
	public void reset() {
		RenderSystem.assertOnRenderThread();
		beginFrame();
		if (samplerInfo != null && !samplerInfo.isClosed()) {
			samplerInfo.close();
		}
		if (customUniforms != null && !customUniforms.isClosed()) {
			customUniforms.close();
		}
		if (widgetInfo != null && !widgetInfo.isClosed()) {
			widgetInfo.close();
		}
		if (bgConfig != null && !bgConfig.isClosed()) {
			bgConfig.close();
		}
		bgConfig = null;
		widgetInfo = null;
		customUniforms = null;
		samplerInfo = null;
	}

	private void ensureBuffers() {
		RenderSystem.assertOnRenderThread();
		// All four buffers are created as a group, so one null field is enough to force closing
		// the others and rebuilding the whole set.
		if (samplerInfo != null && customUniforms != null && widgetInfo != null && bgConfig != null) {
			return;
		}
		// 释放已部分创建的缓冲，随后全部重新创建
		if (samplerInfo != null && !samplerInfo.isClosed()) {
			samplerInfo.close();
		}
		if (customUniforms != null && !customUniforms.isClosed()) {
			customUniforms.close();
		}
		if (widgetInfo != null && !widgetInfo.isClosed()) {
			widgetInfo.close();
		}
		if (bgConfig != null && !bgConfig.isClosed()) {
			bgConfig.close();
		}
		bgConfig = null;
		widgetInfo = null;
		customUniforms = null;
		samplerInfo = null;
		// SamplerInfo: std140 布局（vec2 + vec2）
		samplerInfo = RenderSystem.getDevice().createBuffer(
				() -> "dorneno SamplerInfo", 130, 16L);

		// CustomUniforms: std140（float + 填充 + vec4 + float + 填充 + vec3 + 填充 + vec4 + 9*float）
		Std140SizeCalculator calc = new Std140SizeCalculator();
		// The calculator steps must match the write order in uploadSharedUniforms exactly; with
		// std140 this gives GameTime at 0, CursorProps at 16, OutsideDiscard at 32, LightLocation
		// at 48, ReflectionBackColor at 64 and the nine floats from 80.
		calc.putFloat();  // GameTime
		calc.align(16);
		calc.putVec4();   // CursorProps
		calc.putFloat();  // OutsideDiscard
		calc.align(16);
		calc.putVec3();   // LightLocation
		calc.align(16);
		calc.putVec4();   // ReflectionBackColor
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		calc.putFloat();
		int customSize = calc.get();
		customUniforms = RenderSystem.getDevice().createBuffer(
				() -> "dorneno CustomUniforms", 130, customSize);

		// WidgetInfo: std140（计数头部 + 各 96 槽 vec4 数组）
		int widgetInfoSize = 18448;
		widgetInfo = RenderSystem.getDevice().createBuffer(
				() -> "dorneno WidgetInfo", 130, widgetInfoSize);

		// BgConfig: std140（2*float + vec2）
		Std140SizeCalculator bgCalc = new Std140SizeCalculator();
		bgCalc.putFloat();
		bgCalc.putFloat();
		bgCalc.putVec2();
		bgConfig = RenderSystem.getDevice().createBuffer(
				() -> "dorneno BgConfig", 130, bgCalc.get());
	}

	/**
	 * Called once per frame before panels are added; clearing the blur list in place also empties
	 * any list previously returned by getUsedBlurRadiiOrdered.
	 */
	public void beginFrame() {
		panels.clear();
		usedBlurRadiiOrdered.clear();
		blurRadiusToIndex.clear();
		menuDim = 0.0f;
		outsideDiscard = 0.0f;
	}

	public void setMenuDim(float dim) {
		// Clamped to 0..1, so for example 1.5 is stored as 1 and -0.2 as 0.
		menuDim = Math.max(0.0f, Math.min(1.0f, dim));
	}

	public float menuDim() {
		return menuDim;
	}

	public void setOutsideDiscard(boolean discard) {
		outsideDiscard = discard ? 1.0f : 0.0f;
	}

	/**
	 * Same as beginFrame but keeps menuDim and outsideDiscard.
	 */
	public void clearRegisteredPanels() {
		panels.clear();
		usedBlurRadiiOrdered.clear();
		blurRadiusToIndex.clear();
	}

	public void addPanel(OverlayGlassPanel panel) {
		// Panels beyond the limit are dropped silently instead of overflowing the fixed-size GPU
		// arrays.
		if (panels.size() >= MAX_WIDGETS) {
			return;
		}
		panels.add(panel);
	}

	public int getCount() {
		return panels.size();
	}

	public int getCount(OverlayGlassPanelMode mode) {
		int n = 0;
		for (OverlayGlassPanel panel : panels) {
			if (panel.mode() == mode) {
				n++;
			}
		}
		return n;
	}

	public int getCount(OverlayGlassPanelMode mode, boolean layerOver) {
		int n = 0;
		for (OverlayGlassPanel panel : panels) {
			if (panel.mode() == mode && panel.layerOver() == layerOver) {
				n++;
			}
		}
		return n;
	}

	/**
	 * Every panel contributes the same style constant, and the empty case falls back to that
	 * constant too, so the list ends with exactly one radius and the map with that radius at index
	 * 0.
	 */
	public void prepareBlurLevels() {
		HashSet<Integer> requested = new HashSet<>();
		for (OverlayGlassPanel panel : panels) {
			requested.add(OverlayGlassStyle.BLUR_RADIUS);
		}
		List<Integer> sorted = requested.stream().sorted().toList();
		// A new list is assigned here, so references obtained earlier from getUsedBlurRadiiOrdered
		// keep the old contents.
		usedBlurRadiiOrdered = new ArrayList<>();
		for (int i = 0; i < sorted.size() && i < MAX_BLUR_LEVELS; i++) {
			usedBlurRadiiOrdered.add(sorted.get(i));
		}
		if (usedBlurRadiiOrdered.isEmpty()) {
			usedBlurRadiiOrdered.add(OverlayGlassStyle.BLUR_RADIUS);
		}
		blurRadiusToIndex.clear();
		for (int i = 0; i < usedBlurRadiiOrdered.size(); i++) {
			blurRadiusToIndex.put(usedBlurRadiiOrdered.get(i), i);
		}
	}

	/**
	 * Must run on the render thread, since ensureBuffers asserts it; each mapped view is closed by
	 * try-with-resources before the next buffer is mapped.
	 */
	public void uploadSharedUniforms() {
		ensureBuffers();
		class_310 mc = class_310.method_1551();
		int outW = mc.method_1522().field_1482;
		int outH = mc.method_1522().field_1481;

		// 上传 SamplerInfo
		try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(samplerInfo, false, true)) {
			Std140Builder builder = Std140Builder.intoBuffer(map.data());
			builder.putVec2(outW, outH);
			builder.putVec2(outW, outH);
		}

		// 上传 CustomUniforms
		double[] mx = new double[1];
		double[] my = new double[1];
		GLFW.glfwGetCursorPos(mc.method_22683().method_4490(), mx, my);
		int[] winW = new int[1];
		int[] winH = new int[1];
		GLFW.glfwGetWindowSize(mc.method_22683().method_4490(), winW, winH);
		// GLFW reports the cursor in window coordinates, which can differ from framebuffer pixels
		// on scaled displays; a zero window size falls back to a scale of 1 to avoid dividing by
		// zero.
		float scaleX = winW[0] > 0 ? (float) outW / winW[0] : 1.0f;
		float scaleY = winH[0] > 0 ? (float) outH / winH[0] : 1.0f;
		// 光标位置转换为帧缓冲像素坐标；着色器以左下角为原点，Y 轴需要翻转。
		int fbH = mc.method_1522().field_1481;
		float time = (float) GLFW.glfwGetTime();
		try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(customUniforms, false, true)) {
			Std140Builder builder = Std140Builder.intoBuffer(map.data());
			builder.putFloat(time);
			builder.align(16);
			float x = (float) (mx[0] * scaleX);
			// Worked example: window 800x600, framebuffer 1600x1200, cursor at (100, 50) gives
			// scale 2, x = 200 and y = 1200 - 100 = 1100.
			float y = (float) fbH - (float) (my[0] * scaleY);
			builder.putVec4(new Vector4f(x, y, 0f, 0f));
			builder.putFloat(outsideDiscard);
			builder.align(16);
			builder.putVec3(new Vector3f(-1f, 1f, 0f));
			builder.align(16);
			// The remaining writes are constant material settings whose order must stay in step
			// with the calculator in ensureBuffers.
			builder.putVec4(1.0f, 1.0f, 1.0f, 0.1f); // ReflectionBackColor
			builder.putFloat(2.0f);
			builder.putFloat(9.0f);
			builder.putFloat(0.0f);
			builder.putFloat(8.0f);
			builder.putFloat(0.0f);
			builder.putFloat(0.0f);
			builder.putFloat(2.0f);
			builder.putFloat(0.75f);
			builder.putFloat(1.6f);
		}

		// 上传 BgConfig
		try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(bgConfig, false, true)) {
			Std140Builder builder = Std140Builder.intoBuffer(map.data());
			builder.putFloat(18.0f);
			builder.putFloat(0.2f);
			float s = mc.method_22683().method_4495();
			// Offset values are multiplied by the window scale factor so they stay the same size
			// in GUI units at any scale.
			builder.putVec2(0.0f * s, 2.0f * s);
		}
	}

	public void uploadWidgetInfo(OverlayGlassPanelMode mode) {
		uploadWidgetInfo(mode, null);
	}

	/**
	 * A null filter uploads both layerOver groups of the mode; TRUE or FALSE restricts the batch
	 * to that group and skips the sort.
	 */
	public void uploadWidgetInfo(OverlayGlassPanelMode mode, Boolean layerOverFilter) {
		ensureBuffers();
		class_310 mc = class_310.method_1551();
		int fbH = mc.method_1522().field_1481;
		float scale = mc.method_22683().method_4495();
		List<OverlayGlassPanel> batch = new ArrayList<>();
		for (OverlayGlassPanel panel : panels) {
			if (panel.mode() != mode) {
				continue;
			}
			if (layerOverFilter != null && panel.layerOver() != layerOverFilter) {
				continue;
			}
			batch.add(panel);
		}
		// layerOver 为 false 的面板先绘制，为 true 的后绘制（覆盖在前者之上）。
		if (layerOverFilter == null) {
			// List.sort is stable, so panels keep their registration order inside each group.
			batch.sort((first, second) -> Boolean.compare(first.layerOver(), second.layerOver()));
		}

		try (GpuBuffer.MappedView map = RenderSystem.getDevice().createCommandEncoder()
				.mapBuffer(widgetInfo, false, true)) {
			Std140Builder builder = Std140Builder.intoBuffer(map.data());
			// The count is written as a float; at most MAX_WIDGETS panels exist, so it never
			// exceeds the array size.
			builder.putFloat(batch.size());
			builder.align(16);

			// WidgetPositionAndSize
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					OverlayGlassPanel panel = batch.get(i);
					// Worked example: x1=10, y1=20, x2=110, y2=70, scale 2, fbH 1000 gives pW=200,
					// pH=100, cyFb=910 and the rect (20, 860, 200, 100), whose origin is the
					// lower-left corner in framebuffer pixels.
					float w = panel.x2() - panel.x1();
					float h = panel.y2() - panel.y1();
					float px = panel.x1() * scale;
					float pyTop = panel.y1() * scale;
					float pW = w * scale;
					float pH = h * scale;
					float cx = px + 0.5f * pW;
					float cyTop = pyTop + 0.5f * pH;
					float cyFb = fbH - cyTop;
					float rectX = cx - 0.5f * pW;
					float rectY = cyFb - 0.5f * pH;
					builder.putVec4(rectX, rectY, pW, pH);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetRadius
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					OverlayGlassPanel panel = batch.get(i);
					float rad = panel.cornerRadius() * scale;
					// Each corner flag only switches the shared cornerRadius on or off; the
					// per-corner values are not used as sizes.
					builder.putVec4(
							panel.topRightRadius() > 0 ? rad : 0f,
							panel.bottomRightRadius() > 0 ? rad : 0f,
							panel.topLeftRadius() > 0 ? rad : 0f,
							panel.bottomLeftRadius() > 0 ? rad : 0f);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetBackColor
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					OverlayGlassPanel panel = batch.get(i);
					// Each colour channel is divided by 255, while alpha comes from tintAlpha
					// unchanged.
					int c = panel.tintColor();
					builder.putVec4(
							class_9848.method_61327(c) / 255.0f,
							class_9848.method_61329(c) / 255.0f,
							class_9848.method_61331(c) / 255.0f,
							panel.tintAlpha());
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetRefraction（可选鼠标拖动物理偏移）
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					// Physics offsets are read once per slot, so every panel in this upload gets
					// the same thickness boost and jitter.
					builder.putVec4(
							OverlayGlassStyle.REF_THICKNESS + OverlayGlassPhysics.thicknessBoost(),
							OverlayGlassStyle.REF_FACTOR + OverlayGlassPhysics.refractionJitter() * 0.05f,
							OverlayGlassStyle.REF_DISPERSION,
							OverlayGlassStyle.REF_FRESNEL_RANGE);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetFresnel
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					builder.putVec4(
							OverlayGlassStyle.REF_FRESNEL_HARDNESS,
							OverlayGlassStyle.REF_FRESNEL_FACTOR,
							OverlayGlassStyle.GLARE_RANGE,
							OverlayGlassStyle.GLARE_HARDNESS);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetGlare
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					builder.putVec4(
							OverlayGlassStyle.GLARE_CONVERGENCE,
							OverlayGlassStyle.GLARE_OPPOSITE_FACTOR,
							OverlayGlassStyle.GLARE_FACTOR,
							OverlayGlassStyle.GLARE_ANGLE_RAD + OverlayGlassPhysics.glareAngleOffset());
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetSmoothing
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					builder.putVec4(batch.get(i).smoothing(), 0, 0, 0);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetClip（Y 轴为帧缓冲像素坐标）
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					// Every used slot clips to the whole framebuffer.
					builder.putVec4(0, 0, mc.method_1522().field_1482, mc.method_1522().field_1481);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetShadow
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					OverlayGlassPanel panel = batch.get(i);
					// Panels drawn over others get zero shadow expansion, strength and alpha, so
					// only the lower group casts shadows.
					float expand = panel.layerOver() ? 0f : OverlayGlassStyle.SHADOW_EXPAND;
					float factor = panel.layerOver() ? 0f : OverlayGlassStyle.SHADOW_FACTOR;
					float sx = OverlayGlassStyle.SHADOW_OFFSET_X * scale;
					float sy = OverlayGlassStyle.SHADOW_OFFSET_Y * scale;
					builder.putVec4(expand, factor, sx, sy);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetShadowColor
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					OverlayGlassPanel panel = batch.get(i);
					float shadowAlpha = panel.layerOver() ? 0f : OverlayGlassStyle.SHADOW_COLOR_ALPHA;
					builder.putVec4(
							class_9848.method_61327(OverlayGlassStyle.SHADOW_COLOR) / 255.0f,
							class_9848.method_61329(OverlayGlassStyle.SHADOW_COLOR) / 255.0f,
							class_9848.method_61331(OverlayGlassStyle.SHADOW_COLOR) / 255.0f,
							shadowAlpha);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}

			// WidgetBlurIndex — 16 字节/槽：LUT 索引（float）、填充、填充、层级
			for (int i = 0; i < MAX_WIDGETS; i++) {
				if (i < batch.size()) {
					// The map is empty if prepareBlurLevels was not run after the last clear, and
					// the index then falls back to 0.
					Integer idx = blurRadiusToIndex.get(OverlayGlassStyle.BLUR_RADIUS);
					if (idx == null) {
						idx = 0;
					}
					OverlayGlassPanel panel = batch.get(i);
					// The fourth component marks the layer, 1 for layerOver panels and 0
					// otherwise.
					builder.putVec4(idx, 0, 0, panel.layerOver() ? 1f : 0f);
				} else {
					builder.putVec4(0, 0, 0, 0);
				}
			}
		}
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<Integer> getUsedBlurRadiiOrdered() {
		return usedBlurRadiiOrdered;
	}

	public GpuBuffer getSamplerInfoBuffer() {
		return samplerInfo;
	}

	public GpuBuffer getCustomUniformsBuffer() {
		return customUniforms;
	}

	public GpuBuffer getWidgetInfoBuffer() {
		return widgetInfo;
	}

	public GpuBuffer getBgConfigBuffer() {
		return bgConfig;
	}
}
