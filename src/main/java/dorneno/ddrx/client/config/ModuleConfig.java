package dorneno.ddrx.client.config;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Per-module settings.
 * Common fields are statically typed; anything module-specific lives in
 * {@link #extra} (or in {@link #textColors}).
 */
@Environment(EnvType.CLIENT)
public final class ModuleConfig {

    /** Whether the module renders at all. */
    public boolean enabled = false;

    /** Horizontal position. */
    public float x = 0.02F;
    /** Vertical position. */
    public float y = 0.02F;
    /** Uniform scale. */
    public float scale = 1.0F;

    /** Visual fidelity of the module surface. */
    public RenderStyle renderStyle = RenderStyle.PERFORMANCE;

    /** Visual design of the module surface. */
    public SurfaceDesign surfaceDesign = SurfaceDesign.CLASSIC;

    /** Background fill mode. */
    public BackgroundMode backgroundMode = BackgroundMode.STYLE_DEFAULT;
    /** ARGB background color used for {@link BackgroundMode#CUSTOM_COLOR}. */
    public int customBackgroundColor = 0xAA101014;
    /** ARGB end color used for {@link BackgroundMode#GRADIENT}. */
    public int gradientEndColor = 0xAA2A3340;
    /** {@code true} = horizontal gradient, {@code false} = vertical. */
    public boolean gradientHorizontal = false;

    /** Clip corners of the module surface. */
    public boolean roundedCorners = false;

    /** Draw the border outline. */
    public boolean outlineEnabled = true;
    /** ARGB color of the border outline. */
    public int outlineColor = 0x40FFFFFF;
    /** Border outline thickness. */
    public float outlineThickness = 1.0F;

    /** Render module text with a drop shadow. */
    public boolean textShadow = true;

    /** Text shadow depth. */
    public float shadowDepth = 0.8F;

    /** Per-text-element ARGB color overrides, keyed by element id. */
    public Map<String, Integer> textColors = new LinkedHashMap<>();

    /** Module-specific settings. */
    public JsonObject extra = new JsonObject();

    /** @return the stored color for a text element or {@code fallback} when unset. */
    public int textColor(String key, int fallback) {
        Integer v = textColors.get(key);
        return v != null ? v : fallback;
    }

    /** Stores an explicit color override for a text element. */
    public void setTextColor(String key, int argb) {
        textColors.put(key, argb);
    }

    /** Resets a text element back to its module-defined default color. */
    public void clearTextColor(String key) {
        textColors.remove(key);
    }

    /** Reads a string from the module-specific {@link #extra} object. */
    public String extraString(String key, String fallback) {
        return extra.has(key) ? extra.get(key).getAsString() : fallback;
    }

    /** Reads an integer from the module-specific {@link #extra} object. */
    public int extraInt(String key, int fallback) {
        return extra.has(key) ? extra.get(key).getAsInt() : fallback;
    }

    /** Reads a boolean from the module-specific {@link #extra} object. */
    public boolean extraBoolean(String key, boolean fallback) {
        return extra.has(key) ? extra.get(key).getAsBoolean() : fallback;
    }

    public void setExtra(String key, String value) {
        extra.add(key, new JsonPrimitive(value));
    }

    public void setExtra(String key, int value) {
        extra.add(key, new JsonPrimitive(value));
    }

    public void setExtra(String key, boolean value) {
        extra.add(key, new JsonPrimitive(value));
    }
}
