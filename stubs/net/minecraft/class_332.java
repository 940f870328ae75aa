// Stand-in for Minecraft's DrawContext (class_332), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

/**
 * One frame's drawing surface: the scaled screen size, the pose, the scissor stack and the render
 * state. Nothing reaches a GPU; every string drawn is kept, in order, in {@link #drawnText}.
 */
public class class_332 {
    private final int scaledWidth;
    private final int scaledHeight;
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private boolean blurred;

    public final class_8214 field_44659 = new class_8214();
    public final class_11246 field_59826 = new class_11246();
    /** Every string drawn in this frame, in drawing order. */
    public final List<String> drawnText = new ArrayList<>();
    /** The cursor last asked for in this frame, or null. */
    public class_11876 requestedCursor;
    /** Every filled rectangle drawn in this frame, in screen coordinates, in drawing order. */
    public final List<Fill> fills = new ArrayList<>();
    /** Every sprite or texture drawn in this frame, in screen coordinates, in drawing order. */
    public final List<Blit> blits = new ArrayList<>();

    /** A filled rectangle: its screen corners and ARGB colour. */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    /** A sprite or texture drawn at a screen rectangle. */
    public record Blit(class_2960 id, int x1, int y1, int x2, int y2) {
    }

    public class_332(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_51421() {
        return scaledWidth;
    }

    public int method_51443() {
        return scaledHeight;
    }

    public Matrix3x2fStack method_51448() {
        return pose;
    }

    /** Pushes a scissor rectangle, given in the current pose's coordinates. */
    public void method_44379(int x1, int y1, int x2, int y2) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        int left = (int) Math.floor(Math.min(a.x, b.x));
        int top = (int) Math.floor(Math.min(a.y, b.y));
        int right = (int) Math.ceil(Math.max(a.x, b.x));
        int bottom = (int) Math.ceil(Math.max(a.y, b.y));
        field_44659.push(new class_8030(left, top, right - left, bottom - top));
    }

    public void method_44380() {
        field_44659.pop();
    }

    /** Schedules the frame's blur; a frame may blur only once. */
    public void method_71278() {
        if (blurred) {
            throw new IllegalStateException("Can only blur once per frame");
        }
        blurred = true;
    }

    public void method_74037(class_11876 cursor) {
        this.requestedCursor = cursor;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        Vector2f a = pose.transformPosition(x1, y1, new Vector2f());
        Vector2f b = pose.transformPosition(x2, y2, new Vector2f());
        fills.add(new Fill(Math.round(Math.min(a.x, b.x)), Math.round(Math.min(a.y, b.y)),
                Math.round(Math.max(a.x, b.x)), Math.round(Math.max(a.y, b.y)), color));
    }

    private void blit(class_2960 id, int x, int y, int width, int height) {
        Vector2f a = pose.transformPosition(x, y, new Vector2f());
        Vector2f b = pose.transformPosition(x + width, y + height, new Vector2f());
        blits.add(new Blit(id, Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y)));
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    public void method_51433(class_327 font, String text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(text);
        }
    }

    public void method_51439(class_327 font, class_2561 text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(text.getString());
        }
    }

    public void method_51430(class_327 font, class_5481 text, int x, int y, int color, boolean shadow) {
        if (text != null) {
            drawnText.add(textOf(text));
        }
    }

    public void method_27534(class_327 font, class_2561 text, int centerX, int y, int color) {
        method_51439(font, text, centerX - font.method_27525(text) / 2, y, color, true);
    }

    public void method_25300(class_327 font, String text, int centerX, int y, int color) {
        method_51433(font, text, centerX - font.method_1727(text) / 2, y, color, true);
    }

    /** Draws the tooltip of {@code style}'s hover event; the stand-in hover events carry no text to keep. */
    public void method_51441(class_327 font, class_2583 style, int x, int y) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    public void method_51445(class_1799 stack, int x, int y) {
    }

    /** Draws the stack's count when it is more than one. */
    public void method_51431(class_327 font, class_1799 stack, int x, int y) {
        if (stack != null && !stack.method_7960() && stack.count() != 1) {
            method_51433(font, String.valueOf(stack.count()), x + 17 - font.method_1727(String.valueOf(stack.count())), y + 9, 0xFFFFFFFF, true);
        }
    }

    public void method_52706(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height) {
        blit(sprite, x, y, width, height);
    }

    public void method_52707(RenderPipeline pipeline, class_2960 sprite, int x, int y, int width, int height, int color) {
        blit(sprite, x, y, width, height);
    }

    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
    }

    public void method_25291(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight, int color) {
    }

    public void method_25302(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight,
                             int textureWidth, int textureHeight) {
    }

    public void method_25293(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int regionWidth, int regionHeight,
                             int textureWidth, int textureHeight, int color) {
        blit(texture, x, y, width, height);
    }

    private static String textOf(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /** The scissor rectangles in force; each new one is cut to the one below it. */
    public static class class_8214 {
        private final Deque<class_8030> stack = new ArrayDeque<>();

        public class_8030 push(class_8030 rect) {
            class_8030 top = stack.peekLast();
            class_8030 clipped = top == null ? rect : intersect(top, rect);
            stack.addLast(clipped);
            return clipped;
        }

        public class_8030 pop() {
            if (stack.isEmpty()) {
                throw new IllegalStateException("Scissor stack underflow");
            }
            stack.removeLast();
            return stack.peekLast();
        }

        /** The rectangle in force, or null when nothing is clipped. */
        public class_8030 method_70863() {
            return stack.peekLast();
        }

        private static class_8030 intersect(class_8030 a, class_8030 b) {
            int left = Math.max(a.x(), b.x());
            int top = Math.max(a.y(), b.y());
            int right = Math.min(a.x() + a.width(), b.x() + b.width());
            int bottom = Math.min(a.y() + a.height(), b.y() + b.height());
            return new class_8030(left, top, Math.max(0, right - left), Math.max(0, bottom - top));
        }
    }
}
