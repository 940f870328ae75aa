/*
 * Draws a rounded box with left and right chevrons and a centered label, and steps a value by
 * running backward or forward on click. A click inside the left zone, or any click while
 * method_74187 is true, runs backward; the class comment names that check as Shift. Any other
 * click runs forward. Each frame the label is read from labelSupplier and cut with an ellipsis to
 * fit between the chevrons. During the liquid-glass register pass only the base panel is drawn.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_11909;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.UiChrome;
import dorneno.ddrx.client.ui.DorneNoIcons;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * 左右箭头 + 居中标签的自绘步进器。点击左侧区域（或按住 Shift 点击）执行 {@code backward}，
 * 其余位置执行 {@code forward}。label 每帧从 supplier 读入，并截断到 widget 内部宽度。
 */
@Environment(EnvType.CLIENT)
public final class ValueStepper extends class_339 {

    private final Supplier<class_2561> labelSupplier;
    private final Runnable forward;
    private final Runnable backward;
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();
    private int cornerRadius = -1;

    public ValueStepper(int x, int y, int width, int height, Supplier<class_2561> labelSupplier,
                        Runnable forward, Runnable backward) {
        super(x, y, width, height, class_2561.method_43473());
        this.labelSupplier = labelSupplier;
        this.forward = forward;
        this.backward = backward;
    }

    public ValueStepper cornerRadius(int radius) { this.cornerRadius = radius; return this; }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        if (!this.field_22763) return;
        this.method_25354(class_310.method_1551().method_1483());
        // The left zone is a quarter of the width, clamped to 16..28: width 40 gives 16, width 80
        // gives 20, and width 200 gives 28. Only this zone runs backward; the right chevron has no
        // zone of its own.
        int zone = Math.max(16, Math.min(28, this.field_22758 / 4));
        // The click x is made relative to the widget's left edge so it can be compared with the
        // zone.
        double rel = event.comp_4798() - this.method_46426();
        if (rel < zone || class_310.method_1551().method_74187()) {  // 左侧区域 / Shift+点击 → 后退
            this.backward.run();
        } else {
            this.forward.run();
        }
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // hover 过渡
        boolean motion = UiMotion.uiMotionEnabled();
        this.hoverMotion.update(this.method_25367(), motion);
        int pillX1 = this.method_46426();
        int pillY1 = this.method_46427();
        int pillX2 = pillX1 + this.field_22758;
        int pillY2 = pillY1 + this.field_22759;
        float progress = this.hoverMotion.progress();

        // The default radius is a quarter of the height, at least 3: height 20 gives 5, and height
        // 8 gives 3.
        int radius = this.cornerRadius >= 0 ? this.cornerRadius : Math.max(3, this.field_22759 / 4);
        int fill = this.field_22763 ? UiChrome.widgetFill(this.method_25367()) : 0x6638424F;
        fill = WidgetHoverMotion.brightenOnHover(fill, progress);
        // The register pass records only the panel, with the same fill and border, and skips the
        // transform and the content.
        if (LiquidGlassUiPass.isRegister()) {
            MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, fill, 0x30D2DEEA, 1);
            return;
        }
        boolean canPop = this.hoverMotion.pushTransform(graphics, pillX1, pillY1, pillX2, pillY2, motion);
        MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, fill, 0x30D2DEEA, 1);
        drawContent(graphics);
        this.hoverMotion.popTransform(graphics, canPop);
    }

    private void drawContent(class_332 graphics) {
        int pillX1 = this.method_46426();
        int pillY1 = this.method_46427();
        int pillX2 = pillX1 + this.field_22758;
        // 左右 chevron
        int arrowSize = Math.max(8, Math.min(16, this.field_22759 - 2));
        int arrowPad = 4;
        int arrowColor = this.field_22763 ? 0xB0C7CDD6 : 0x50C7CDD6;
        DorneNoIcons.chevronLeft(graphics, pillX1 + arrowPad,
                pillY1 + (this.field_22759 - arrowSize) / 2, arrowSize, arrowColor);
        DorneNoIcons.chevronRight(graphics, pillX2 - arrowPad - arrowSize,
                pillY1 + (this.field_22759 - arrowSize) / 2, arrowSize, arrowColor);
        class_327 font = class_310.method_1551().field_1772;
        class_2561 text = DorneNoFonts.ui(this.labelSupplier.get());
        // The text room is the width minus both arrows with their padding and 8 more: width 120
        // with 16px arrows leaves 120 - 40 - 8 = 72.
        int maxTextW = Math.max(8, this.field_22758 - (arrowPad + arrowSize) * 2 - 8);
        if (font.method_27525(text) > maxTextW) {
            // 按渲染字宽裁剪，留出省略号的宽度后补上省略号
            String str = text.getString();
            String ellipsis = "...";
            // The ellipsis width is reserved first, and at least 4px of text is kept. method_27523
            // then trims the string to that width before "..." is appended.
            int keepWidth = Math.max(4, maxTextW - font.method_1727(ellipsis));
            text = DorneNoFonts.ui(class_2561.method_43470(font.method_27523(str, keepWidth) + ellipsis));
        }
        // The message is set to the text as drawn, so it holds the shortened label rather than the
        // supplier's full one.
        this.method_25355(text);   // flush for getMessage
        int textW = font.method_27525(text);
        int labelColor = this.field_22763 ? 0xFFFFFFFF : 0x80C7CDD6;
        // The label is centered within the full widget width, not just the space between the
        // arrows.
        int tx = pillX1 + (this.field_22758 - textW) / 2;
        int ty = pillY1 + (this.field_22759 - font.field_2000) / 2;
        graphics.method_51439(font, text, tx, ty, labelColor, true);
    }
}
