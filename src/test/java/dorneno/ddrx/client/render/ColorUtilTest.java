/*
 * Checks ColorUtil's hex formatting and parsing, its HSV round trip with hue wrapping, and the
 * clamping of ARGB interpolation, on fixed values.
 */
package dorneno.ddrx.client.render;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ColorUtilTest {
    @Test
    void hexRoundTripsAndRejectsBadInput() {
        // Without alpha the top byte is dropped; with it, all eight digits are shown in upper
        // case.
        assertEquals("#12AB34", ColorUtil.toHex(0x8012AB34, false));
        assertEquals("#8012AB34", ColorUtil.toHex(0x8012AB34, true));
        // Six digits get opaque alpha, case is ignored and the '#' is optional. A wrong length, a
        // non-hex digit or null returns the fallback.
        assertEquals(0xFF12AB34, ColorUtil.parseHex("#12ab34", 0));
        assertEquals(0x8012AB34, ColorUtil.parseHex("8012AB34", 0));
        assertEquals(7, ColorUtil.parseHex("#12AB3", 7));
        assertEquals(7, ColorUtil.parseHex("#GGGGGG", 7));
        assertEquals(7, ColorUtil.parseHex(null, 7));
    }

    @Test
    void hsvRoundTripsAndHueWraps() {
        float[] hsva = new float[4];
        ColorUtil.argbToHsv(0x80336699, true, hsva);
        assertEquals(0x80336699, ColorUtil.hsvToArgb(hsva[0], hsva[1], hsva[2], hsva[3]));
        // Hue 1.0 wraps round to 0, giving pure red.
        assertEquals(0xFFFF0000, ColorUtil.hsvToArgb(1.0f, 1f, 1f, 1f));
        // With alpha ignored, the alpha slot reads as fully opaque.
        ColorUtil.argbToHsv(0x80336699, false, hsva);
        assertEquals(1f, hsva[3]);
    }

    @Test
    void lerpClampsItsFactor() {
        assertEquals(0xFF000000, ColorUtil.lerpArgb(0xFF000000, 0xFFFFFFFF, -2f));
        assertEquals(0xFFFFFFFF, ColorUtil.lerpArgb(0xFF000000, 0xFFFFFFFF, 5f));
        // Every channel, alpha included, goes from 0 halfway to 255: 127.5, which comes out as
        // 0x80. Factors below 0 or above 1 are clamped to the end colours.
        assertEquals(0x80808080, ColorUtil.lerpArgb(0x00000000, 0xFFFFFFFF, 0.5f));
    }
}
