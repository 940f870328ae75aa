/*
 * Holds shared defaults for the glass panels: the tint colors and alphas, the smoothing values,
 * the blur radius, the drop shadow, and the refraction and glare tuning.
 */
package dorneno.ddrx.client.render.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** 多层液态模糊的共享默认参数。 */
@Environment(EnvType.CLIENT)
public final class OverlayGlassStyle {
	private OverlayGlassStyle() {
	}

	/**
	 * An RGB value with no alpha byte. Its opacity is supplied separately by the tint-alpha
	 * constants.
	 */
	public static final int TINT_COLOR = 0x16181F;
	/** 模糊后的卡片色调透明度（数值越低越透明）。 */
	public static final float TINT_ALPHA = 0.19f;
	/**
	 * Independent panels get no corner smoothing, unlike STACK_SMOOTHING for stacked ones.
	 */
	public static final float SMOOTHING = 0.0f;
	/**
	 * 层叠 UI 的液态玻璃：比其它独立面板略饱和的色调覆盖层。
	 */
	public static final float UI_WIDGET_TINT_ALPHA = 0.42f;

	/** 层叠面板的圆角平滑度。 */
	public static final float STACK_SMOOTHING = 0.052f;

	/**
	 * Stacked glass uses a lighter tint than UI_WIDGET_TINT_ALPHA, and also lighter than the
	 * default TINT_ALPHA.
	 */
	public static final float STACK_GLASS_TINT_ALPHA = 0.16f;

	public static final int BLUR_RADIUS = 12;
	public static final float SHADOW_EXPAND = 18.0f;
	public static final float SHADOW_FACTOR = 0.20f;
	public static final float SHADOW_OFFSET_X = 0.0f;
	/**
	 * The shadow shifts down 2 with no horizontal offset.
	 */
	public static final float SHADOW_OFFSET_Y = 2.0f;
	/** 纯黑阴影，alpha = {@link #SHADOW_COLOR_ALPHA}。 */
	public static final int SHADOW_COLOR = 0x000000;
	public static final float SHADOW_COLOR_ALPHA = 0.85f;

	public static final float REF_THICKNESS = 20.0f;
	public static final float REF_FACTOR = 1.4f;
	public static final float REF_DISPERSION = 7.0f;
	public static final float REF_FRESNEL_RANGE = 30.0f;
	public static final float REF_FRESNEL_HARDNESS = 20.0f;
	public static final float REF_FRESNEL_FACTOR = 20.0f;
	public static final float GLARE_RANGE = 30.0f;
	public static final float GLARE_HARDNESS = 20.0f;
	public static final float GLARE_CONVERGENCE = 50.0f;
	public static final float GLARE_OPPOSITE_FACTOR = 80.0f;
	public static final float GLARE_FACTOR = 90.0f;
	/**
	 * Minus a quarter of pi radians, which is -45 degrees.
	 */
	public static final float GLARE_ANGLE_RAD = -(float) Math.PI / 4.0f;
}
