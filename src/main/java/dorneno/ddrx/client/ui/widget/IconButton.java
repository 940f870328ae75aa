/*
 * Square clickable widget that draws a rounded panel plate with an icon centred on it, and runs a
 * callback on click. Drawing has two modes, picked by LiquidGlassUiPass.isRegister(). In the
 * register pass, method_48579 draws only the plate, with no hover transform. Otherwise it draws
 * the plate and then the icon inside the hover transform. A screen that draws the glass plate
 * through the GPU pass can instead call registerGpuGlass and, after that pass, renderOverlayIcon.
 * The hover state is shared by both paths, and every pushTransform is matched by a popTransform in
 * the same call.
 */
package dorneno.ddrx.client.ui.widget;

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
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * Square glass button showing only an icon; the label is its narration and message.
 */
@Environment(EnvType.CLIENT)
public final class IconButton extends class_339 {

    /** Draws an icon into a {@code size}×{@code size} box at (x, y). */
    @FunctionalInterface
    @Environment(EnvType.CLIENT)
    public interface IconPainter {
        /**
         * Gets the centred square from drawIcon, with the colour already chosen from field_22763.
         */
        void paint(class_332 gfx, int x, int y, int size, int color);
    }

    private final IconPainter icon;
    private final Runnable onPress;
    /**
     * Read by drawPlate for the fill brightening and used to wrap the icon drawing; method_48579
     * and renderOverlayIcon each update it before drawing.
     */
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public IconButton(int x, int y, int size, class_2561 label, IconPainter icon, Runnable onPress) {
        super(x, y, size, size, label);
        this.icon = icon;
        this.onPress = onPress;
    }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        // With field_22763 false, a click does nothing at all: no sound plays and onPress does not
        // run.
        if (!this.field_22763) return;
        this.method_25354(class_310.method_1551().method_1483());
        this.onPress.run();
    }

    @Override
    protected void method_47399(class_6382 output) {
        // The button shows no text, so narration uses only the default text built from the label
        // given as the message.
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        boolean motion = UiMotion.uiMotionEnabled();
        // Updated before the register check, so the hover progress keeps moving in the register
        // pass as well.
        this.hoverMotion.update(this.method_25367(), motion);
        if (LiquidGlassUiPass.isRegister()) {
            // The register pass gets the plate at its untransformed bounds and no icon; the icon
            // is drawn later on top.
            drawPlate(graphics);
            return;
        }
        // The value pushTransform returns is passed to popTransform, which keeps the pop paired
        // with whatever the push did.
        boolean canPop = this.hoverMotion.pushTransform(graphics, this.method_46426(), this.method_46427(),
                this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, motion);
        drawPlate(graphics);
        drawIcon(graphics);
        this.hoverMotion.popTransform(graphics, canPop);
    }

    /** Registers the base plate for the GPU glass pass. */
    public void registerGpuGlass(class_332 gfx) {
        // An invisible button registers no plate, so the glass pass leaves its area empty.
        if (this.field_22764) {
            drawPlate(gfx);
        }
    }

    /** Draws only the icon, on top of the glass plate drawn by the GPU pass. */
    public void renderOverlayIcon(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        if (!this.field_22764) return;
        boolean motion = UiMotion.uiMotionEnabled();
        this.hoverMotion.update(this.method_25367(), motion);
        boolean canPop = this.hoverMotion.pushTransform(gfx, this.method_46426(), this.method_46427(),
                this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, motion);
        drawIcon(gfx);
        this.hoverMotion.popTransform(gfx, canPop);
    }

    private void drawPlate(class_332 graphics) {
        int x1 = this.method_46426();
        int y1 = this.method_46427();
        // Corner radius is a quarter of the height, with at least 3: height 20 gives 5, and height
        // 10 gives max(3, 2) = 3.
        int radius = Math.max(3, this.field_22759 / 4);
        // A faint fixed fill when field_22763 is false; the hover brightening below is still
        // applied to it.
        int fill = this.field_22763 ? UiChrome.widgetFill(this.method_25367()) : 0x1AFFFFFF;
        fill = WidgetHoverMotion.brightenOnHover(fill, this.hoverMotion.progress());
        MenuChromeRenderer.panel(graphics, x1, y1, x1 + this.field_22758, y1 + this.field_22759, radius, fill, 0x30D2DEEA, 1);
    }

    private void drawIcon(class_332 graphics) {
        // Icon is 55% of the height, with at least 6: height 20 gives round(11.0) = 11, placed (20
        // - 11) / 2 = 4 px in; height 8 gives round(4.4) = 4, raised to 6.
        int iconSize = Math.max(6, Math.round(this.field_22759 * 0.55F));
        int ix = this.method_46426() + (this.field_22758 - iconSize) / 2;
        int iy = this.method_46427() + (this.field_22759 - iconSize) / 2;
        // Full-opacity light colour when field_22763 is true, half-transparent grey otherwise,
        // matching the plate's dimmed fill.
        this.icon.paint(graphics, ix, iy, iconSize, this.field_22763 ? 0xFFE7EBF0 : 0x80C7CDD6);
    }
}
