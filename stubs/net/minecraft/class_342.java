// Stand-in for Minecraft's TextFieldWidget (class_342), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.client.mixin.accessor.EditBoxAccessor;

/**
 * A one-line text field: typed characters go in at the cursor, Backspace/Delete remove, the arrows,
 * Home and End move the cursor; the text never exceeds the max length and every change is reported
 * to the changed listener. While empty and unfocused it shows its placeholder.
 */
public class class_342 extends class_339 implements EditBoxAccessor {
    private final class_327 font;
    private String text = "";
    private int maxLength = 32;
    private int cursor;
    private boolean editable = true;
    private boolean drawsBackground = true;
    private boolean textShadow = true;
    private int editableColor = 0xFFE0E0E0;
    private class_2561 placeholder;
    private Consumer<String> changedListener;
    private final List<BiFunction<String, Integer, class_5481>> formatters = new ArrayList<>();
    private int field_60436;

    public class_342(class_327 font, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.font = font;
        method_71504();
    }

    public void method_1852(String text) {
        // A null text clears the field here, while Minecraft's default text predicate rejects
        // null, so the real field keeps its old text.
        this.text = clip(text == null ? "" : text);
        this.cursor = this.text.length();
        changed();
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
            cursor = Math.min(cursor, text.length());
            changed();
        }
    }

    public void method_1863(Consumer<String> listener) {
        this.changedListener = listener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1858(boolean drawsBackground) {
        this.drawsBackground = drawsBackground;
    }

    public boolean method_1851() {
        return drawsBackground;
    }

    public boolean method_1885() {
        return field_22764;
    }

    public void method_1888(boolean editable) {
        this.editable = editable;
    }

    public void method_1868(int color) {
        this.editableColor = color;
    }

    /** Whether the text is drawn with a shadow. */
    public void method_71503(boolean textShadow) {
        this.textShadow = textShadow;
    }

    /** Adds a formatter that turns the visible text (and the index of its first character) into drawn text. */
    public void method_73210(BiFunction<String, Integer, class_5481> formatter) {
        formatters.add(formatter);
    }

    /** Inserts {@code insert} at the cursor, as far as the max length allows. */
    public void method_1867(String insert) {
        // Unlike Minecraft's field, no invalid characters are stripped, no text predicate is
        // checked and no selection is replaced; the text goes in as given.
        String room = insert.length() > maxLength - text.length()
                ? insert.substring(0, Math.max(0, maxLength - text.length()))
                : insert;
        if (room.isEmpty()) {
            return;
        }
        text = text.substring(0, cursor) + room + text.substring(cursor);
        cursor += room.length();
        changed();
    }

    @Override
    public void method_55444(int width, int height, int x, int y) {
        super.method_55444(width, height, x, y);
        method_71504();
    }

    /** Puts the text line in the middle of the field's height. */
    protected void method_71504() {
        field_60436 = method_46427() + (method_25364() - 8) / 2;
    }

    @Override
    public void dorneno$setTextY(int textY) {
        this.field_60436 = textY;
    }

    @Override
    public boolean method_25400(class_11905 input) {
        if (!isEditing()) {
            return false;
        }
        int cp = input.codepoint();
        if (cp < 32 || cp == 127 || cp == 167) {
            return false;
        }
        method_1867(new String(Character.toChars(cp)));
        return true;
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (!field_22764 || !method_25370()) {
            return false;
        }
        // This stub has no selection and no Ctrl shortcuts (select all, copy, cut, paste, word
        // skipping) that Minecraft's field handles.
        switch (key.comp_4795()) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editable && cursor > 0) {
                    int from = text.offsetByCodePoints(cursor, -1);
                    text = text.substring(0, from) + text.substring(cursor);
                    cursor = from;
                    changed();
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (editable && cursor < text.length()) {
                    int to = text.offsetByCodePoints(cursor, 1);
                    text = text.substring(0, cursor) + text.substring(to);
                    changed();
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                if (cursor > 0) {
                    cursor = text.offsetByCodePoints(cursor, -1);
                }
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                if (cursor < text.length()) {
                    cursor = text.offsetByCodePoints(cursor, 1);
                }
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                cursor = 0;
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                cursor = text.length();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** A click puts the cursor at the character under the mouse. */
    @Override
    public void method_25348(class_11909 click, boolean doubleClick) {
        int offset = (int) click.comp_4798() - textX();
        // Minecraft's field adds its scroll offset here; this stub never scrolls, so the offset
        // counts from the first character.
        int index = font.method_27523(text, Math.max(0, offset)).length();
        cursor = Math.min(index, text.length());
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        if (!method_1885()) {
            return;
        }
        if (text.isEmpty()) {
            if (placeholder != null && !method_25370()) {
                context.method_51439(font, placeholder, textX(), field_60436, editableColor, textShadow);
            }
            return;
        }
        class_5481 formatted = null;
        for (BiFunction<String, Integer, class_5481> formatter : formatters) {
            // Minecraft passes only the visible, scrolled part of the text and its start index;
            // here the whole text and 0 go in. No background, border or cursor is drawn.
            formatted = formatter.apply(text, 0);
            if (formatted != null) {
                break;
            }
        }
        if (formatted != null) {
            context.method_51430(font, formatted, textX(), field_60436, editableColor, textShadow);
        } else {
            // The editable colour is used even when the field is not editable, where Minecraft
            // draws its uneditable colour.
            context.method_51433(font, text, textX(), field_60436, editableColor, textShadow);
        }
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
        builder.put(class_2561.method_43470(text));
    }

    private boolean isEditing() {
        return field_22764 && method_25370() && editable;
    }

    private int textX() {
        return drawsBackground ? method_46426() + 4 : method_46426();
    }

    private String clip(String value) {
        return value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    private void changed() {
        if (changedListener != null) {
            changedListener.accept(text);
        }
    }
}
