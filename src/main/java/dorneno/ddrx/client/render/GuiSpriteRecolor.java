/*
 * Draws GUI sprites recolored toward a tint, pixel by pixel, from the sprite's PNG read through
 * the resource manager. blit asks recolored for a scaled, tinted pixel array, which samples
 * sourcePixels and maps each pixel through recolorPixel. Two caches hold decoded sources by sprite
 * path and finished arrays by path, size and tint until clearCache empties both, after which
 * sprites are read again.
 */
package dorneno.ddrx.client.render;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;
import net.minecraft.class_9848;

import dorneno.ddrx.DorneNo;

/** Recolors vanilla sprites while preserving their alpha, dark outlines and shading. */
@Environment(EnvType.CLIENT)
public final class GuiSpriteRecolor {
    /**
     * Pixels whose brightest channel is below this stay unchanged, which keeps dark outlines.
     */
    private static final int OUTLINE_LUMA = 40;
    /**
     * An empty int[0][0] entry marks a sprite that could not be read, so it is not retried until
     * clearCache.
     */
    private static final Map<String, int[][]> SOURCE = new ConcurrentHashMap<>();
    private static final Map<String, int[]> RECOLORED = new ConcurrentHashMap<>();

    private GuiSpriteRecolor() {
    }

    public static void clearCache() {
        SOURCE.clear();
        RECOLORED.clear();
    }

    /**
     * Returns false without drawing when the sprite cannot be read; otherwise issues one one-pixel
     * method_25294 call per pixel whose top byte is nonzero and skips the rest.
     */
    public static boolean blit(class_332 gfx, class_2960 sprite, int x, int y, int width, int height, int tint) {
        int[] pixels = recolored(sprite, width, height, tint);
        if (pixels == null) return false;
        for (int py = 0; py < height; py++) {
            for (int px = 0; px < width; px++) {
                int pixel = pixels[py * width + px];
                if (pixel >>> 24 != 0) {
                    gfx.method_25294(x + px, y + py, x + px + 1, y + py + 1, pixel);
                }
            }
        }
        return true;
    }

    private static int[] recolored(class_2960 sprite, int width, int height, int tint) {
        // The same sprite at two sizes or with two tints gets two separate entries.
        String key = sprite.method_12832() + "|" + width + "x" + height + "|" + Integer.toHexString(tint);
        int[] cached = RECOLORED.get(key);
        if (cached != null) return cached;

        int[][] source = sourcePixels(sprite);
        if (source == null) return null;
        int srcH = source.length;
        int srcW = source[0].length;
        int[] out = new int[width * height];
        for (int py = 0; py < height; py++) {
            // Nearest-neighbour scaling: for a 16-row source drawn 24 rows high, py 23 maps to
            // 23*16/24 = 15 and py 1 to 0; Math.min keeps the index inside the source.
            int sy = Math.min(srcH - 1, py * srcH / height);
            for (int px = 0; px < width; px++) {
                int sx = Math.min(srcW - 1, px * srcW / width);
                out[py * width + px] = recolorPixel(source[sy][sx], tint);
            }
        }
        RECOLORED.put(key, out);
        return out;
    }

    private static int[][] sourcePixels(class_2960 sprite) {
        int[][] cached = SOURCE.get(sprite.method_12832());
        // A cached empty array is the failure marker and is reported as null.
        if (cached != null) return cached.length == 0 ? null : cached;

        // The texture id uses the sprite's namespace and its path wrapped in textures/gui/sprites/
        // and .png.
        class_2960 texture = class_2960.method_60655(sprite.method_12836(),
                "textures/gui/sprites/" + sprite.method_12832() + ".png");
        Optional<class_3298> resource =
                class_310.method_1551().method_1478().method_14486(texture);
        if (resource.isEmpty()) {
            DorneNo.LOGGER.warn("[DorneNo] Missing GUI sprite {} for Custom GUI tint", texture);
            SOURCE.put(sprite.method_12832(), new int[0][0]);
            return null;
        }
        // try-with-resources closes both the stream and the image, also when reading fails.
        try (InputStream stream = resource.get().method_14482();
             class_1011 image = class_1011.method_4309(stream)) {
            int w = image.method_4307();
            int h = image.method_4323();
            if (w <= 0 || h <= 0) {
                SOURCE.put(sprite.method_12832(), new int[0][0]);
                return null;
            }
            int[][] pixels = new int[h][w];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) pixels[y][x] = nativePixel(image, x, y);
            }
            SOURCE.put(sprite.method_12832(), pixels);
            return pixels;
        } catch (IOException | RuntimeException error) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to read GUI sprite {} for Custom GUI tint",
                    texture, error);
            SOURCE.put(sprite.method_12832(), new int[0][0]);
            return null;
        }
    }

    private static int nativePixel(class_1011 image, int x, int y) {
        return image.method_61940(x, y);
    }

    /**
     * Pixels whose value read into a is zero become 0, dark pixels stay as they are, and the rest
     * take the tint's channels scaled by the brightest source channel: lum 128 with a tint channel
     * of 200 gives 200*128/255 = 100, and alpha a*ta/255 turns 255 with a tint alpha of 128 into
     * 128.
     */
    private static int recolorPixel(int src, int tint) {
        int a = class_9848.method_61320(src);
        if (a == 0) return 0;
        int r = class_9848.method_61327(src);
        int g = class_9848.method_61329(src);
        int b = class_9848.method_61331(src);
        int lum = Math.max(r, Math.max(g, b));
        if (lum < OUTLINE_LUMA) return src;
        int tr = class_9848.method_61327(tint);
        int tg = class_9848.method_61329(tint);
        int tb = class_9848.method_61331(tint);
        int ta = class_9848.method_61320(tint);
        return class_9848.method_61324(
                Math.min(255, a * ta / 255),
                tr * lum / 255,
                tg * lum / 255,
                tb * lum / 255
        );
    }
}
