/*
 * A square clickable widget that paints a colour chip or a two-colour gradient preview inside a
 * bordered frame. The stored colour changes only through the constructor, setColor and
 * setGradient, none of which calls onChange. The widget only hands onChange out, so the code run
 * by onClick can report picks back. During the LiquidGlassUiPass register pass, rendering draws
 * only the frame and skips the chip.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.IntConsumer;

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
import dorneno.ddrx.client.ui.GlassPanel;

/**
 * Square glass chip showing a colour (or a gradient preview); a click runs {@code onClick},
 * usually opening the colour picker, which reports back through {@link #onChange()}.
 */
@Environment(EnvType.CLIENT)
public final class GlassColorSwatch extends class_339 {

    /**
     * When false, the chip is drawn opaque by forcing the alpha byte to 0xFF, while the stored
     * colour keeps its own alpha.
     */
    private final boolean includeAlpha;
    private final IntConsumer onChange;
    private final Runnable onClick;
    /**
     * Also serves as the start colour of the gradient preview while gradient is set.
     */
    private int color;
    private boolean gradient;
    private int gradientEnd;
    private boolean gradientHorizontal;

    public GlassColorSwatch(int x, int y, int size, int argb, boolean includeAlpha,
                            IntConsumer onChange, Runnable onClick) {
        // Width and height are both size, and the message is the component from method_43473.
        super(x, y, size, size, class_2561.method_43473());
        this.color = argb;
        this.includeAlpha = includeAlpha;
        this.onChange = onChange;
        this.onClick = onClick;
    }

    /** Shows (or hides) a gradient from the current colour to {@code endArgb}. */
    public void setGradientPreview(boolean enabled, int endArgb, boolean horizontal) {
        this.gradient = enabled;
        this.gradientEnd = endArgb;
        this.gradientHorizontal = horizontal;
    }

    public void setGradient(int startArgb, int endArgb, boolean horizontal) {
        this.color = startArgb;
        setGradientPreview(true, endArgb, horizontal);
    }

    public void clearGradient() {
        // Only the flag turns off; gradientEnd and gradientHorizontal keep their values.
        this.gradient = false;
    }

    public int color() {
        return color;
    }

    /** Sets the shown colour without reporting it. */
    public void setColor(int argb) {
        this.color = argb;
    }

    public boolean includeAlpha() {
        return includeAlpha;
    }

    public IntConsumer onChange() {
        return onChange;
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        // Does nothing, the callback included, while field_22763 is false.
        if (!this.field_22763) return;
        this.method_25354(class_310.method_1551().method_1483());
        this.onClick.run();
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        int x1 = this.method_46426();
        int y1 = this.method_46427();
        int x2 = x1 + this.field_22758;
        int y2 = y1 + this.field_22759;
        // The frame border is brighter, alpha 0x80 instead of 0x40, while method_25367 is true.
        int border = this.method_25367() ? 0x80FFFFFF : 0x40FFFFFF;
        MenuChromeRenderer.panel(graphics, x1, y1, x2, y2, 5, 0xFF0A0C10, border, 1);
        // In the register pass only the frame is drawn.
        if (LiquidGlassUiPass.isRegister()) {
            return;
        }
        int shown = this.includeAlpha ? this.color : this.color | 0xFF000000;
        if (this.gradient) {
            int end = this.includeAlpha ? this.gradientEnd : this.gradientEnd | 0xFF000000;
            // The chip is inset 3 pixels from the frame with a 3-pixel radius, and the gradient
            // end follows the same opacity rule as the start.
            GlassPanel.fillRoundedGradient(graphics, x1 + 3, y1 + 3, x2 - 3, y2 - 3, 3, shown, end, this.gradientHorizontal);
        } else {
            GlassPanel.fillRounded(graphics, x1 + 3, y1 + 3, x2 - 3, y2 - 3, 3, shown);
        }
    }
}
