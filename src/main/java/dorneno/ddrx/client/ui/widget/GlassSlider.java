/*
 * A slider widget that keeps its value in two forms: the snapped value in current and the base
 * class's 0 to 1 position in field_22753. Moves of the position go through method_25344, which
 * snaps the value, writes the position back and calls onChange only on a real change. method_25346
 * rebuilds the message from label. drawGlass is static so it can paint any class_357 in the same
 * style.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.DoubleConsumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_357;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.GlassPanel;
import dorneno.ddrx.client.ui.UiChrome;

/**
 * Glass slider over [min, max] that snaps to {@code step}, shows {@code label} of its value and
 * reports each change of the snapped value to {@code onChange}.
 */
@Environment(EnvType.CLIENT)
public final class GlassSlider extends class_357 {

    private final double min;
    private final double max;
    private final double step;
    private final Function<Double, class_2561> label;
    private final DoubleConsumer onChange;
    /**
     * Always holds a snapped value inside [min, max].
     */
    private double current;

    public GlassSlider(int x, int y, int w, int h, double min, double max, double step, double initial,
                       Function<Double, class_2561> label, DoubleConsumer onChange) {
        super(x, y, w, h, class_2561.method_43473(), 0.0);
        this.min = min;
        this.max = max;
        this.step = step;
        this.label = label;
        this.onChange = onChange;
        // Snapped first, so the position and the message start from a legal value.
        this.current = snap(initial);
        this.field_22753 = fraction(this.current);
        this.method_25346();
    }

    private double snap(double value) {
        double clamped = Math.max(min, Math.min(max, value));
        if (step > 0) {
            // Rounds to the nearest multiple of step counted from min; a step of 0 or less leaves
            // the value continuous.
            clamped = min + Math.round((clamped - min) / step) * step;
        }
        // Clamped again because rounding can overshoot: with min 0, max 10 and step 4, the value
        // 10 rounds to 12 and ends at 10.
        return Math.max(min, Math.min(max, clamped));
    }

    private double fraction(double value) {
        // An empty range maps to 0 instead of dividing by zero.
        return max > min ? (value - min) / (max - min) : 0.0;
    }

    @Override
    protected void method_25346() {
        this.method_25355(this.label.apply(this.current));
    }

    @Override
    protected void method_25344() {
        double snapped = snap(min + this.field_22753 * (max - min));
        // Writing the snapped position back makes the knob jump between steps instead of following
        // the mouse freely.
        this.field_22753 = fraction(snapped);
        // Moves within one step give the same snapped value and do not call onChange.
        if (snapped != this.current) {
            this.current = snapped;
            this.onChange.accept(snapped);
        }
    }

    @Override
    protected void method_48579(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        drawGlass(gfx, this, this.field_22753);
    }

    /** Draws a slider as a glass pill: track, filled part, knob at {@code value} (0..1) and its message. */
    public static void drawGlass(class_332 gfx, class_357 slider, double value) {
        int x1 = slider.method_46426();
        int y1 = slider.method_46427();
        int x2 = x1 + slider.method_25368();
        int y2 = y1 + slider.method_25364();
        // The radius is half the height and at least 3, so the frame is a pill.
        int radius = Math.max(3, slider.method_25364() / 2);

        MenuChromeRenderer.panel(gfx, x1, y1, x2, y2, radius,
                !slider.field_22763 ? 0x1AFFFFFF : UiChrome.widgetFill(slider.method_25367()), 0x30D2DEEA, 1);
        // The register pass gets only the frame, without track, knob or text.
        if (LiquidGlassUiPass.isRegister()) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        class_2561 msg = DorneNoFonts.ui(slider.method_25369());
        int textW = font.method_27525(msg);
        // The right end is kept free for the value text, at least 28 pixels wide. Example with
        // width 150 and text 40: valuePad is 46, so the track spans x1+4 to x1+104, trackW is 100,
        // and value 0.25 puts the knob at trackLeft+25.
        int valuePad = Math.max(28, textW + 6);
        int cy = (y1 + y2) / 2;
        int trackLeft = x1 + 4;
        int trackRight = x2 - valuePad;
        // At least 1, so a very narrow slider still has a track to scale into.
        int trackW = Math.max(1, trackRight - trackLeft);

        GlassPanel.fillRounded(gfx, trackLeft, cy - 1, trackRight, cy + 1, 1, 0x40FFFFFF);
        int handleCX = trackLeft + (int) Math.round(trackW * value);
        // The filled part is drawn only once the knob has moved past the track start.
        if (handleCX > trackLeft) {
            GlassPanel.fillRounded(gfx, trackLeft, cy - 1, handleCX, cy + 1, 1, 0xCC397AEE);
        }
        // The knob radius is (height-4)/2 kept within 3 to 5: height 20 gives 5 and height 10
        // gives 3.
        int hR = Math.max(3, Math.min(5, (slider.method_25364() - 4) / 2));
        GlassPanel.fillCircle(gfx, handleCX - hR, cy - hR, handleCX + hR, cy + hR, 0xFFFFFFFF);
        // The text is right-aligned 6 pixels from the edge, centred vertically, and dimmed while
        // field_22763 is false.
        gfx.method_51439(font, msg, x2 - textW - 6, y1 + Math.max(0, (slider.method_25364() - font.field_2000) / 2),
                slider.field_22763 ? 0xCCFFFFFF : 0x80C7CDD6, false);
    }
}
