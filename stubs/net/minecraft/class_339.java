// Stand-in for Minecraft's ClickableWidget (class_339), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/**
 * A widget with a position, a size, a message, a tooltip and the active/visible/focused flags.
 * A left click inside it while active and visible runs {@link #method_25348}.
 */
public abstract class class_339 implements class_4068, class_364 {
    private static final class_3414 CLICK_SOUND = new class_3414(class_2960.method_60656("ui.button.click"));

    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    private class_2561 message;
    private class_7919 tooltip;
    private boolean focused;
    protected boolean field_22762;
    public boolean field_22763 = true;
    public boolean field_22764 = true;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!field_22764) {
            return;
        }
        field_22762 = mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
        method_48579(context, mouseX, mouseY, deltaTicks);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks);

    /** The plain vanilla look: the message centred in the widget, greyed when inactive. */
    protected void drawCenteredMessage(class_332 context) {
        class_310 client = class_310.method_1551();
        class_2561 message = method_25369();
        if (client == null || message == null) {
            return;
        }
        class_327 font = client.field_1772;
        int textX = method_46426() + (method_25368() - font.method_27525(message)) / 2;
        int textY = method_46427() + (method_25364() - font.field_2000) / 2;
        context.method_51439(font, message, textX, textY, field_22763 ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    protected abstract void method_47399(class_6382 builder);

    protected void method_37021(class_6382 builder) {
        builder.put(method_25369());
        if (tooltip != null) {
            builder.put(tooltip.text());
        }
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public int method_25368() {
        return field_22758;
    }

    public int method_25364() {
        return field_22759;
    }

    public void method_55444(int width, int height, int x, int y) {
        this.field_22758 = width;
        this.field_22759 = height;
        this.x = x;
        this.y = y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public void method_47400(class_7919 tooltip) {
        this.tooltip = tooltip;
    }

    class_7919 tooltip() {
        return tooltip;
    }

    /** Hovered or focused. */
    public boolean method_25367() {
        return field_22762 || focused;
    }

    public boolean method_37303() {
        return field_22764 && field_22763;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && field_22764 && isInside(mouseX, mouseY);
    }

    /** Runs when the widget is clicked with the left button. */
    public void method_25348(class_11909 click, boolean doubleClick) {
    }

    /** Runs when the left button is let go over or after a click on the widget. */
    public void method_25357(class_11909 click) {
    }

    /** Runs while the left button drags after a click on the widget. */
    protected void method_25349(class_11909 click, double deltaX, double deltaY) {
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        if (!field_22763 || !field_22764 || click.method_74245() != 0 || !isInside(click.comp_4798(), click.comp_4799())) {
            return false;
        }
        method_25348(click, doubleClick);
        return true;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() != 0) {
            return false;
        }
        method_25357(click);
        return true;
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        if (click.method_74245() != 0) {
            return false;
        }
        method_25349(click, deltaX, deltaY);
        return true;
    }

    public void method_25354(class_1144 soundManager) {
        soundManager.method_4873(class_1109.method_47978(CLICK_SOUND, 1.0F));
    }

    private boolean isInside(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }
}
