// Stand-in for Minecraft's TextRenderer (class_327), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/** A fixed-width font: every character is 6 px wide, a line is 9 px high. */
public class class_327 {
    /**
     * Every code point counts 6 px here, whatever its style; the game measures each glyph from its
     * font, so widths differ.
     */
    private static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    public class_327() {
    }

    public int method_1727(String text) {
        return text == null ? 0 : text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return text == null ? 0 : method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        if (text == null) {
            return 0;
        }
        int[] count = {0};
        text.accept((index, style, codePoint) -> {
            count[0]++;
            return true;
        });
        return count[0] * CHAR_WIDTH;
    }

    /** The longest start of {@code text} that fits in {@code width} pixels. */
    public String method_27523(String text, int width) {
        if (text == null) {
            return "";
        }
        int fit = Math.max(0, width) / CHAR_WIDTH;
        int chars = text.codePointCount(0, text.length());
        return chars <= fit ? text : text.substring(0, text.offsetByCodePoints(0, fit));
    }

    /** Greedy word wrap: lines break at the last space that still fits, words longer than a line are cut. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        List<class_2583> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        text.method_27658((style, part) -> {
            part.codePoints().forEach(cp -> {
                styles.add(style);
                codePoints.add(cp);
            });
            return Optional.empty();
        }, class_2583.field_24360);

        int max = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        int paragraphStart = 0;
        int n = codePoints.size();
        for (int i = 0; i <= n; i++) {
            if (i < n && codePoints.get(i) != '\n') {
                continue;
            }
            int start = paragraphStart;
            int end = i;
            while (end - start > max) {
                int breakAt = -1;
                for (int j = start + max; j > start; j--) {
                    if (codePoints.get(j) == ' ') {
                        breakAt = j;
                        break;
                    }
                }
                if (breakAt > 0) {
                    lines.add(line(styles, codePoints, start, breakAt));
                    start = breakAt;
                    while (start < end && codePoints.get(start) == ' ') {
                        start++;
                    }
                } else {
                    lines.add(line(styles, codePoints, start, start + max));
                    start += max;
                }
            }
            lines.add(line(styles, codePoints, start, end));
            paragraphStart = i + 1;
        }
        return lines;
    }

    private static class_5481 line(List<class_2583> styles, List<Integer> codePoints, int from, int to) {
        class_2583[] lineStyles = styles.subList(from, to).toArray(new class_2583[0]);
        int[] lineCodePoints = codePoints.subList(from, to).stream().mapToInt(Integer::intValue).toArray();
        return visitor -> {
            for (int k = 0; k < lineCodePoints.length; k++) {
                if (!visitor.accept(k, lineStyles[k], lineCodePoints[k])) {
                    return false;
                }
            }
            return true;
        };
    }
}
