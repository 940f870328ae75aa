/*
 * Draws a pill-shaped button with a filled background, a border, an optional left icon and a
 * centered label, and runs its action on click while field_22763 is true. Each render frame
 * refreshes the label from dynamicLabel when one is set, then advances this button's own hover
 * motion and picks fill and border by state. During the liquid-glass register pass it draws only
 * the base panel; otherwise it draws panel, icon and text inside the hover transform. The fluent
 * setters return this so they can be chained after construction.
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
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

/**
 * 自绘圆角填充底色的按钮，标签字号档位化
 * （{@link DorneNoFonts#uiHeader} / {@link DorneNoFonts#ui}），可选左侧图标。
 */
@Environment(EnvType.CLIENT)
public final class PillButton extends class_339 {

    /**
     * Run on every click while field_22763 is true, after the click sound, so it must not be null.
     */
    private final Runnable action;
    private IconButton.IconPainter icon;
    private boolean accent;
    private Supplier<String> dynamicLabel;
    /**
     * Negative means automatic: half the height, so a 20px tall button gets radius 10 and fully
     * round ends.
     */
    private int cornerRadius = -1;
    /**
     * Zero means no override, so a fill of exactly 0 cannot be chosen here. The override is also
     * ignored for disabled and accent buttons, because those branches are checked first.
     */
    private int fillOverride;
    private int fillHoverOverride;
    /** 按钮级 hover 过渡（跨按钮不共享）。 */
    private final WidgetHoverMotion hoverMotion = new WidgetHoverMotion();

    public PillButton(int x, int y, int width, int height, class_2561 label, Runnable action) {
        super(x, y, width, height, label);
        this.action = action;
    }

    /** 文字标签；每帧从 supplier 重新读取。 */
    public PillButton(int x, int y, int width, int height, Supplier<String> dynamicLabel, Runnable action) {
        // Empty placeholder text; the real label is written from the supplier at the start of each
        // render.
        super(x, y, width, height, class_2561.method_43473());
        this.action = action;
        this.dynamicLabel = dynamicLabel;
    }

    public PillButton dynamicLabel(Supplier<String> supplier) { this.dynamicLabel = supplier; return this; }

    /** 强调按钮：字号档位升到 {@link DorneNoFonts#uiHeader}，使用强调配色。 */
    public PillButton accent(boolean accent) { this.accent = accent; return this; }

    /** 标签左侧绘制图标。 */
    public PillButton icon(IconButton.IconPainter icon) { this.icon = icon; return this; }

    /** 圆角 px；默认随按钮自适应（高度 1/2）。 */
    public PillButton cornerRadius(int radius) { this.cornerRadius = radius; return this; }

    /** 非强调按钮的常态/悬停填充。 */
    public PillButton fillColors(int fill, int fillHover) { this.fillOverride = fill; this.fillHoverOverride = fillHover; return this; }

    @Override
    public void method_25348(class_11909 event, boolean doubleClick) {
        if (!this.field_22763) return;  // disabled 时不响应
        this.method_25354(class_310.method_1551().method_1483());
        this.action.run();
    }

    @Override
    protected void method_47399(class_6382 output) {
        this.method_37021(output);
    }

    @Override
    protected void method_48579(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // The supplier is called once per rendered frame, and its string replaces the message
        // before any text is measured.
        if (dynamicLabel != null) {
            this.method_25355(class_2561.method_43470(dynamicLabel.get()));
        }

        // hover in/out 过渡
        boolean motion = UiMotion.uiMotionEnabled();
        this.hoverMotion.update(this.method_25367(), motion);
        int pillX1 = this.method_46426();
        int pillY1 = this.method_46427();
        int pillX2 = pillX1 + this.field_22758;
        int pillY2 = pillY1 + this.field_22759;
        // With no explicit radius, a button of height 24 gets radius 12.
        int radius = this.cornerRadius >= 0 ? this.cornerRadius : this.field_22759 / 2;
        float progress = this.hoverMotion.progress();

        int fill, border;
        // The branch order sets precedence: disabled beats accent, accent beats fillColors, and
        // the UiChrome default applies only when none match.
        if (!this.field_22763) {
            fill = 0x1AFFFFFF; border = 0x1FFFFFFF;
        } else if (this.accent) {
            fill = this.method_25367() ? 0xE04A8CFF : 0xD0397AEE;
            border = 0x554A8CFF;
        } else if (this.fillOverride != 0) {
            fill = this.method_25367() ? this.fillHoverOverride : this.fillOverride;
            border = 0x55FFFFFF;
        } else {
            fill = UiChrome.widgetFill(this.method_25367());
            border = 0x30D2DEEA;
        }
        // The fill choice flips as soon as method_25367 changes, while progress eases the
        // brightening in and out across frames.
        fill = WidgetHoverMotion.brightenOnHover(fill, progress);
        // Returning here, before pushTransform, means this path never needs a matching
        // popTransform.
        if (LiquidGlassUiPass.isRegister()) {
            // 登记阶段只画底板，不做变换、不画内容
            MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, fill, border, 1);
            return;
        }

        // 变换只影响绘制，不影响命中。
        boolean canPop = this.hoverMotion.pushTransform(graphics, pillX1, pillY1, pillX2, pillY2, motion);
        MenuChromeRenderer.panel(graphics, pillX1, pillY1, pillX2, pillY2, radius, fill, border, 1);
        class_327 font = class_310.method_1551().field_1772;
        class_2561 labelText = this.accent ? DorneNoFonts.uiHeader(this.method_25369()) : DorneNoFonts.ui(this.method_25369());
        this.method_25355(labelText);  // flush
        int textWidth = font.method_27525(labelText);
        int textColor = this.field_22763 ? 0xFFFFFFFF : 0x80C7CDD6;
        // Icon size example: height 20 gives min(14, 12) = 12, plus a 6px gap before the text.
        int iconSize = this.icon != null ? Math.min(14, this.field_22759 - 8) : 0;
        int gap = this.icon != null ? 6 : 0;
        int contentWidth = textWidth + iconSize + gap;
        // Icon and text are centered as one block: with a text width of 40, an icon of 12 and a
        // gap of 6, the content is 58 wide, so a 100-wide button starts it at x + 21.
        int contentX = pillX1 + (this.field_22758 - contentWidth) / 2;
        if (this.icon != null) {
            this.icon.paint(graphics, contentX, pillY1 + Math.floorDiv(this.field_22759 - iconSize, 2), iconSize, textColor);
        }
        // The text is centered vertically using font.field_2000, then shifted one pixel down.
        graphics.method_51439(font, labelText, contentX + iconSize + gap, pillY1 + (this.field_22759 - font.field_2000) / 2 + 1, textColor, true);
        this.hoverMotion.popTransform(graphics, canPop);
    }
}
