package dorneno.ddrx.client.render;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** ARGB color helpers: interpolation, HSV conversion, alpha and hex text. */
@Environment(EnvType.CLIENT)
public final class ColorUtil {

    private ColorUtil() {
    }

    public static float clamp01(float v) {
        return Math.max(0f, Math.min(1f, v));
    }

    /** Per-channel interpolation from {@code a} to {@code b}; {@code t} is clamped to [0, 1]. */
    public static int lerpArgb(int a, int b, float t) {
        float k = clamp01(t);
        int alpha = lerpChannel(a >>> 24, b >>> 24, k);
        int red = lerpChannel(a >> 16 & 0xFF, b >> 16 & 0xFF, k);
        int green = lerpChannel(a >> 8 & 0xFF, b >> 8 & 0xFF, k);
        int blue = lerpChannel(a & 0xFF, b & 0xFF, k);
        return alpha << 24 | red << 16 | green << 8 | blue;
    }

    private static int lerpChannel(int from, int to, float t) {
        return Math.round(from + (to - from) * t);
    }

    /** HSV (each 0..1, hue wrapping so 1.0 is red again) to ARGB. */
    public static int hsvToArgb(float h, float s, float v, float alpha) {
        float hue = h - (float) Math.floor(h);
        float sat = clamp01(s);
        float val = clamp01(v);
        float sector = hue * 6f;
        int i = (int) Math.floor(sector) % 6;
        float f = sector - (float) Math.floor(sector);
        float p = val * (1f - sat);
        float q = val * (1f - f * sat);
        float u = val * (1f - (1f - f) * sat);
        float r;
        float g;
        float b;
        switch (i) {
            case 0 -> { r = val; g = u; b = p; }
            case 1 -> { r = q; g = val; b = p; }
            case 2 -> { r = p; g = val; b = u; }
            case 3 -> { r = p; g = q; b = val; }
            case 4 -> { r = u; g = p; b = val; }
            default -> { r = val; g = p; b = q; }
        }
        return Math.round(clamp01(alpha) * 255f) << 24
                | Math.round(r * 255f) << 16
                | Math.round(g * 255f) << 8
                | Math.round(b * 255f);
    }

    /** ARGB to HSV into {@code hsva} (h, s, v, a); alpha is 1 unless {@code withAlpha}. */
    public static void argbToHsv(int argb, boolean withAlpha, float[] hsva) {
        float r = (argb >> 16 & 0xFF) / 255f;
        float g = (argb >> 8 & 0xFF) / 255f;
        float b = (argb & 0xFF) / 255f;
        float max = Math.max(r, Math.max(g, b));
        float min = Math.min(r, Math.min(g, b));
        float delta = max - min;
        float h = 0f;
        if (delta > 0f) {
            if (max == r) {
                h = ((g - b) / delta) / 6f;
            } else if (max == g) {
                h = ((b - r) / delta + 2f) / 6f;
            } else {
                h = ((r - g) / delta + 4f) / 6f;
            }
            if (h < 0f) {
                h += 1f;
            }
        }
        hsva[0] = h;
        hsva[1] = max <= 0f ? 0f : delta / max;
        hsva[2] = max;
        hsva[3] = withAlpha ? (argb >>> 24) / 255f : 1f;
    }

    /** Replaces the alpha channel (clamped to 0..255). */
    public static int withAlpha(int argb, int alpha) {
        return Math.max(0, Math.min(255, alpha)) << 24 | (argb & 0xFFFFFF);
    }

    /** Multiplies the alpha channel by {@code factor} (clamped to 0..1). */
    public static int applyAlpha(int argb, float factor) {
        return Math.round((argb >>> 24) * clamp01(factor)) << 24 | (argb & 0xFFFFFF);
    }

    /** A gradient's color at {@code t}; animated gradients drift back and forth over time. */
    public static int gradientSample(int start, int end, float t, boolean animated) {
        if (!animated) {
            return lerpArgb(start, end, t);
        }
        float phase = (System.nanoTime() % 4_000_000_000L) / 4_000_000_000f;
        return lerpArgb(start, end, (float) (0.5 + 0.5 * Math.sin((t + phase) * Math.PI * 2d)));
    }

    /** {@code #RRGGBB}, or {@code #AARRGGBB} with alpha. */
    public static String toHex(int argb, boolean withAlpha) {
        return withAlpha
                ? String.format(Locale.ROOT, "#%08X", argb)
                : String.format(Locale.ROOT, "#%06X", argb & 0xFFFFFF);
    }

    /** Parses {@code #RRGGBB} (opaque) or {@code #AARRGGBB}, the {@code #} optional; {@code fallback} otherwise. */
    public static int parseHex(String text, int fallback) {
        if (text == null) {
            return fallback;
        }
        String hex = text.trim();
        if (hex.startsWith("#")) {
            hex = hex.substring(1);
        }
        if (!hex.matches("[0-9a-fA-F]{6}|[0-9a-fA-F]{8}")) {
            return fallback;
        }
        int value = (int) Long.parseLong(hex, 16);
        return hex.length() == 6 ? 0xFF000000 | value : value;
    }
}
