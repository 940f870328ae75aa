// Stand-in for Minecraft's NativeImage (class_1011), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.IntUnaryOperator;

import javax.imageio.ImageIO;

/** An image whose pixels live in an int array (ARGB). */
public class class_1011 implements AutoCloseable {
    private final class_1012 format;
    private final int width;
    private final int height;
    private int[] pixels;

    public class_1011(class_1012 format, int width, int height, boolean useStb) {
        if (width <= 0 || height <= 0) {
            throw new IllegalArgumentException("Invalid image size " + width + "x" + height);
        }
        this.format = format;
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public class_1011(int width, int height, boolean useStb) {
        this(class_1012.field_4997, width, height, useStb);
    }

    /** Reads a PNG (or any format javax.imageio knows) from {@code stream}. */
    public static class_1011 method_4309(InputStream stream) throws IOException {
        BufferedImage read = ImageIO.read(stream);
        if (read == null) {
            throw new IOException("Not a readable image");
        }
        class_1011 image = new class_1011(class_1012.field_4997, read.getWidth(), read.getHeight(), false);
        read.getRGB(0, 0, image.width, image.height, image.pixels, 0, image.width);
        return image;
    }

    public int method_4307() {
        return width;
    }

    public int method_4323() {
        return height;
    }

    /** Sets a pixel from an ABGR color (0xAABBGGRR). */
    public void method_4305(int x, int y, int abgr) {
        pixels()[index(x, y)] = (abgr & 0xFF00FF00) | (abgr & 0xFF) << 16 | (abgr >> 16) & 0xFF;
    }

    /** The pixel as ARGB (0xAARRGGBB). */
    public int method_61940(int x, int y) {
        return pixels()[index(x, y)];
    }

    /** A new image with {@code operator} applied to every ARGB pixel. */
    public class_1011 method_48462(IntUnaryOperator operator) {
        int[] source = pixels();
        class_1011 copy = new class_1011(format, width, height, false);
        for (int i = 0; i < source.length; i++) {
            copy.pixels[i] = operator.applyAsInt(source[i]);
        }
        return copy;
    }

    @Override
    public void close() {
        pixels = null;
    }

    private int[] pixels() {
        if (pixels == null) {
            throw new IllegalStateException("Image is not allocated.");
        }
        return pixels;
    }

    private int index(int x, int y) {
        if (x < 0 || y < 0 || x >= width || y >= height) {
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", "
                    + height + ")");
        }
        return x + y * width;
    }

    public enum class_1012 {
        field_4997
    }
}
