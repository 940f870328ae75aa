/*
 * Draws an on/off switch as a rounded track with a square knob that slides between the two ends. A
 * click flips value at once, retargets the knobPos animation, plays a sound and passes the new
 * value to onChange. The constructor and setValueQuietly instead snap the knob into place without
 * calling back. Each render frame retargets the knob from value, advances it only outside the
 * liquid-glass register pass, and draws the track and knob inside the hover transform.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.animation.AnimFloat;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * 自绘开关：pill 形 track + 滑动 knob。
 * 点击切换值并以动画滑动 knob，随后通知 {@code onChange}。
 */
@Environment(EnvType.CLIENT)
public final class ToggleSwitch extends class_339 {

    // ── 配色：关灰，开蓝（hover 更亮）──
    private static final int OFF_FILL = 0xE0454F5C;
    private static final int OFF_FILL_HOVER = 0xF0566170;
    private static final int ON_FILL = 0xE0397AEE;
    private static final int ON_FILL_HOVER = 0xF03E8CFF;
    private static final int OFF_BORDER = 0x55FFFFFF;
    private static final int ON_BORDER = 0x66FFFFFF;

    /**
     * The source of truth for the switch state; knobPos only follows it visually.
     */
    private boolean value;
    private final Consumer<Boolean> onChange;
    /** knob 过渡速率。 */
    private static final float KNOB_TRANSITION_RATE = 40.0f;
    /** hover 过渡。 */
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();
    /** knob 沿 track 的位置：0=最左（关）、1=最右（开）。 */
    private final AnimFloat knobPos = new AnimFloat(0f);
    /**
     * Negative means automatic: half the height.
     */
    private int cornerRadius = -1;

    public ToggleSwitch(int x, int y, int width, int height, boolean initial, Consumer<Boolean> onChange) {
        // message 不画，整体忽略
        super(x, y, width, height, class_2561.method_43473());
        this.value = initial;
        this.onChange = onChange;
        // Snapping, rather than setting a target, puts the knob at its resting end on the first
        // frame with no slide.
        this.knobPos.snap(initial ? 1f : 0f);
    }

    /** 外部状态变化时同步；不触发 callback。 */
    public void setValueQuietly(boolean value) {
        this.value = value;
        this.knobPos.snap(value ? 1f : 0f);
    }

    public ToggleSwitch cornerRadius(int radius) { this.cornerRadius = radius; return this; }

    @Override
    public boolean method_25402(class_11909 event, boolean doubleClick) {
        // Only primary-button presses inside the widget bounds are handled. Anything else returns
        // false, leaving the event unhandled by this widget.
        if (!this.field_22763) return false;
        if (event.method_74245() != 0) return false;
        if (!this.method_25405(event.comp_4798(), event.comp_4799())) return false;
        this.method_25348(event, doubleClick);
        return true;
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        if (!this.field_22763) return;  // disabled 时不响应
        // 状态即时翻转，knob 由 setTarget 驱动动画
        this.value = !this.value;
        this.knobPos.setTarget(this.value ? 1f : 0f);
        this.method_25354(class_310.method_1551().method_1483());
        this.onChange.accept(this.value);
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // hover in/out 过渡
        boolean motion = UiMotion.uiMotionEnabled();
        this.hoverMotion.update(this.method_25367(), motion);
        // Retargeting every frame keeps the knob following value, whichever path changed it.
        this.knobPos.setTarget(this.value ? 1f : 0f);
        if (!LiquidGlassUiPass.isRegister()) {
            // The knob advances only outside the register pass, which draws just the track.
            this.knobPos.tick(KNOB_TRANSITION_RATE);
        }
        int pillX1 = this.method_46426();
        int pillY1 = this.method_46427();
        int pillX2 = pillX1 + this.field_22758;
        int pillY2 = pillY1 + this.field_22759;
        float progress = this.hoverMotion.progress();

        int radius = this.cornerRadius >= 0 ? this.cornerRadius : this.field_22759 / 2;

        // ── track pill：关灰 / 开蓝，hover 时亮度上浮 ──
        int trackFill, trackBorder;
        // When disabled, the dim colors win regardless of value.
        if (!this.field_22763) {
            trackFill = 0x6610141A;
            trackBorder = 0x33FFFFFF;
        } else if (this.value) {
            trackFill = this.method_25367() ? ON_FILL_HOVER : ON_FILL;
            trackBorder = ON_BORDER;
        } else {
            trackFill = this.method_25367() ? OFF_FILL_HOVER : OFF_FILL;
            trackBorder = OFF_BORDER;
        }
        trackFill = WidgetHoverMotion.brightenOnHover(trackFill, progress);
        // The register pass records only the track panel and returns before any transform is
        // pushed.
        if (LiquidGlassUiPass.isRegister()) {
            MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, trackFill, trackBorder, 1);
            return;
        }
        boolean canPop = this.hoverMotion.pushTransform(graphics, pillX1, pillY1, pillX2, pillY2, motion);
        MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, trackFill, trackBorder, 1);

        // ── knob：位置由 AnimFloat 决定 ──
        int knobPad = Math.max(2, this.field_22759 / 5);
        int knobSz = Math.max(6, this.field_22759 - knobPad * 2);
        int knobX1A = pillX1 + knobPad;
        int knobX1B = pillX2 - knobPad - knobSz;
        float knobT = this.knobPos.get();  // 0..1
        // Linear interpolation between the two ends: in that example, knobT 0.5 places the knob's
        // left edge at 14.
        int knobX1 = Math.round(knobX1A + (knobX1B - knobX1A) * knobT);
        int knobY1 = pillY1 + (this.field_22759 - knobSz) / 2;
        int knobColor = this.field_22763 ? 0xFFFFFFFF : 0x90C7CDD6;

        MenuChromeRenderer.knob(graphics, knobX1, knobY1, knobX1 + knobSz, knobY1 + knobSz, knobColor);
        this.hoverMotion.popTransform(graphics, canPop);
    }
}
