// Stand-in for Minecraft's MutableText (class_5250), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String literal;
    private final String key;
    private final Object[] args;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    private class_5250(String literal, String key, Object[] args) {
        this.literal = literal;
        this.key = key;
        this.args = args;
    }

    static class_5250 literal(String string) {
        return new class_5250(string == null ? "null" : string, null, null);
    }

    static class_5250 translatable(String key, Object[] args) {
        return new class_5250(null, key, args == null ? new Object[0] : args.clone());
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27693(String string) {
        return method_10852(class_2561.method_43470(string));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style == null ? class_2583.field_24360 : style;
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /** Fills the properties this text's style leaves unset from the given style. */
    public class_5250 method_27696(class_2583 fill) {
        return method_10862(style.withParent(fill));
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(literal, key, args);
        copy.style = style;
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 own = style.withParent(parentStyle);
        Optional<T> result = literal != null ? visitString(visitor, own, literal) : visitTranslated(visitor, own);
        if (result.isPresent()) {
            return result;
        }
        for (class_2561 sibling : siblings) {
            result = sibling.method_27658(visitor, own);
            if (result.isPresent()) {
                return result;
            }
        }
        return Optional.empty();
    }

    private static <T> Optional<T> visitString(class_5348.class_5246<T> visitor, class_2583 style, String part) {
        return part.isEmpty() ? Optional.empty() : visitor.accept(style, part);
    }

    /** Resolves the key for the current language and fills its %s / %n$s placeholders with the arguments. */
    private <T> Optional<T> visitTranslated(class_5348.class_5246<T> visitor, class_2583 style) {
        String format = class_1076.translate(key);
        StringBuilder plain = new StringBuilder();
        int nextArg = 0;
        int i = 0;
        while (i < format.length()) {
            char c = format.charAt(i);
            if (c != '%' || i + 1 >= format.length()) {
                plain.append(c);
                i++;
                continue;
            }
            if (format.charAt(i + 1) == '%') {
                plain.append('%');
                i += 2;
                continue;
            }
            int end = i + 1;
            while (end < format.length() && Character.isDigit(format.charAt(end))) {
                end++;
            }
            int argIndex;
            int after;
            if (end > i + 1 && end + 1 < format.length() && format.charAt(end) == '$' && format.charAt(end + 1) == 's') {
                argIndex = Integer.parseInt(format.substring(i + 1, end)) - 1;
                after = end + 2;
            } else if (end == i + 1 && format.charAt(i + 1) == 's') {
                argIndex = nextArg++;
                after = i + 2;
            } else {
                plain.append(c);
                i++;
                continue;
            }
            // An index past the arguments leaves that placeholder as written and goes on filling
            // the rest; in Minecraft a bad index makes the whole translation show unfilled, as
            // does an unsupported specifier, which here stays as plain text.
            if (argIndex < 0 || argIndex >= args.length) {
                plain.append(format, i, after);
                i = after;
                continue;
            }
            Optional<T> result = visitString(visitor, style, plain.toString());
            if (result.isPresent()) {
                return result;
            }
            plain.setLength(0);
            Object arg = args[argIndex];
            result = arg instanceof class_5348 text
                    ? text.method_27658(visitor, style)
                    : visitString(visitor, style, String.valueOf(arg));
            if (result.isPresent()) {
                return result;
            }
            i = after;
        }
        return visitString(visitor, style, plain.toString());
    }

    /**
     * Gives the plain text, unlike Minecraft's MutableText, whose toString describes its content,
     * style and siblings.
     */
    @Override
    public String toString() {
        return getString();
    }
}
