// Stand-in for Minecraft's Screen (class_437), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;

/**
 * A screen: its title, size, children and the drawables among them. Clicks go to the child under the
 * cursor, which takes the focus; keys and typed characters go to the focused child; Escape closes.
 */
public abstract class class_437 implements class_364, ScreenWidgetsAccessor {
    private final class_2561 title;
    private final List<class_364> children = new ArrayList<>();
    private final List<class_4068> drawables = new ArrayList<>();
    private class_364 focusedChild;
    private boolean focused;
    private boolean dragging;

    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    public class_2561 method_25440() {
        return title;
    }

    /** Opens the screen on {@code client} at the given scaled size: fresh children, then {@link #method_25426}. */
    public void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_41843() {
        method_37067();
        method_25426();
    }

    protected <T extends class_364> T method_37063(T child) {
        if (child instanceof class_4068 drawable) {
            drawables.add(drawable);
        }
        children.add(child);
        return child;
    }

    protected <T extends class_364> T method_25429(T child) {
        children.add(child);
        return child;
    }

    protected void method_37066(class_364 child) {
        children.remove(child);
        if (child instanceof class_4068 drawable) {
            drawables.remove(drawable);
        }
        if (focusedChild == child) {
            method_25395(null);
        }
    }

    protected void method_37067() {
        children.clear();
        drawables.clear();
        method_25395(null);
    }

    public List<? extends class_364> method_25396() {
        return children;
    }

    public class_364 method_25399() {
        return focusedChild;
    }

    public void method_25395(class_364 child) {
        if (focusedChild != null && focusedChild != child) {
            focusedChild.method_25365(false);
        }
        if (child != null) {
            child.method_25365(true);
        }
        focusedChild = child;
    }

    @Override
    public <T extends class_364> T dorneno$addRenderableWidget(T widget) {
        return method_37063(widget);
    }

    @Override
    public void dorneno$removeWidget(class_364 widget) {
        method_37066(widget);
    }

    /** What a frame shows of this screen: the background, the screen, then the hovered widget's tooltip. */
    public void renderFrame(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        method_25420(context, mouseX, mouseY, deltaTicks);
        method_25394(context, mouseX, mouseY, deltaTicks);
        for (class_364 child : children) {
            if (child instanceof class_339 widget && widget.field_22764 && widget.method_25367()
                    && widget.method_25405(mouseX, mouseY) && widget.tooltip() != null) {
                context.method_51439(field_22793, widget.tooltip().text(), mouseX + 12, mouseY - 12, 0xFFFFFFFF, true);
                break;
            }
        }
    }

    /**
     * Draws nothing in this stub, so no background shows behind the screen; Minecraft's Screen
     * draws the menu background or darkens the world here.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        for (class_4068 drawable : List.copyOf(drawables)) {
            drawable.method_25394(context, mouseX, mouseY, deltaTicks);
        }
    }

    public void method_25393() {
    }

    public void method_25432() {
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    public boolean method_25422() {
        return true;
    }

    /** Text inserted from outside, e.g. a clicked chat suggestion; a plain screen has nowhere to put it. */
    public void method_25415(String text, boolean override) {
    }

    /** Runs a click event of a text: a command runs through the client command dispatcher. */
    protected static void method_71999(class_2558 event, class_310 client, class_437 screen) {
        // Only run-command events are handled, and their command goes to the client command
        // dispatcher; other click events, such as open URL, copy to clipboard or suggest command,
        // do nothing here, while Minecraft's Screen handles them.
        if (event instanceof class_2558.class_10609 run) {
            String command = run.command().startsWith("/") ? run.command().substring(1) : run.command();
            try {
                ClientCommandManager.executeCommand(command);
            } catch (CommandSyntaxException e) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage()));
            }
        }
    }

    @Override
    public boolean method_25402(class_11909 click, boolean doubleClick) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25402(click, doubleClick)) {
                method_25395(child);
                if (click.method_74245() == 0) {
                    dragging = true;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25406(class_11909 click) {
        if (click.method_74245() == 0) {
            dragging = false;
        }
        return focusedChild != null && focusedChild.method_25406(click);
    }

    @Override
    public boolean method_25403(class_11909 click, double deltaX, double deltaY) {
        return focusedChild != null && dragging && click.method_74245() == 0
                && focusedChild.method_25403(click, deltaX, deltaY);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        for (class_364 child : List.copyOf(children)) {
            if (child.method_25405(mouseX, mouseY) && child.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        // Only Escape is handled here before the focused child; Minecraft's Screen also moves
        // focus between widgets with Tab and the arrow keys, which this stub does not.
        if (key.comp_4795() == GLFW.GLFW_KEY_ESCAPE && method_25422()) {
            method_25419();
            return true;
        }
        return focusedChild != null && focusedChild.method_25404(key);
    }

    @Override
    public boolean method_25400(class_11905 input) {
        return focusedChild != null && focusedChild.method_25400(input);
    }

    @Override
    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean method_25370() {
        return focused;
    }
}
