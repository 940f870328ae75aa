/*
 * Turns icon images into pure white textures that keep only their alpha, so they can be drawn
 * tinted with any color. drawTinted asks tintMask for a mask. tintMask returns the cached one or
 * calls buildTintMask, which reads the resource, rewrites every pixel, registers the result under
 * an id from dynamicId and records its size. Only successful builds are stored in CACHE, so a
 * missing or broken icon is looked up again on every draw.
 */
package dorneno.ddrx.client.ui;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;
import net.minecraft.class_332;

import dorneno.ddrx.DorneNo;

/**
 * Copies icon PNGs into pure white dynamic textures that keep only the alpha,
 * so they can be drawn tinted with the widget color.
 */
@Environment(EnvType.CLIENT)
final class DorneNoIconTextures {

    /**
     * Keyed by the source resource id. Nothing here removes entries, so each icon that loads is
     * built and registered only once.
     */
    private static final Map<class_2960, TintMask> CACHE = new HashMap<>();

    private DorneNoIconTextures() {
    }

    /** Draws the icon tinted with the given color; returns false if the texture could not be loaded. */
    static boolean drawTinted(class_332 gfx, class_2960 source, int x, int y, int size, int color) {
        Optional<TintMask> mask = tintMask(source);
        if (mask.isEmpty()) {
            return false;
        }
        TintMask tint = mask.get();
        gfx.method_25293(
                class_10799.field_56883,
                tint.textureId(),
                x, y,
                0f, 0f,
                size, size,
                tint.width(), tint.height(),
                tint.width(), tint.height(),
                color);
        return true;
    }

    private static Optional<TintMask> tintMask(class_2960 source) {
        TintMask cached = CACHE.get(source);
        if (cached != null) {
            return Optional.of(cached);
        }
        Optional<TintMask> built = buildTintMask(source);
        // A failed build leaves the cache untouched, so the next call tries to load the icon
        // again.
        built.ifPresent(mask -> CACHE.put(source, mask));
        return built;
    }

    private static Optional<TintMask> buildTintMask(class_2960 source) {
        class_310 mc = class_310.method_1551();
        Optional<class_3298> resource = mc.method_1478().method_14486(source);
        // A missing resource returns empty without logging; only read or registration errors reach
        // the warning below.
        if (resource.isEmpty()) {
            return Optional.empty();
        }
        try (InputStream stream = resource.get().method_14482();
                class_1011 original = class_1011.method_4309(stream)) {
            // Keeps the alpha byte and forces the color bytes to white, for example 0x80123456
            // becomes 0x80FFFFFF. The original image is closed by the try-with-resources, while
            // whiteMask is a separate image.
            class_1011 whiteMask = original.method_48462(pixel -> pixel & 0xFF000000 | 0x00FFFFFF);
            class_1043 dynamic = null;
            try {
                class_2960 dynamicId = dynamicId(source);
                dynamic = new class_1043(() -> "DorneNo icon " + source, whiteMask);
                mc.method_1531().method_4616(dynamicId, dynamic);
                return Optional.of(new TintMask(dynamicId, whiteMask.method_4307(), whiteMask.method_4323()));
            } catch (RuntimeException error) {
                // Once the dynamic texture wraps whiteMask, closing it releases the image; before
                // that, whiteMask is closed directly, so the image is released once either way.
                // The rethrow is caught and logged by the outer catch.
                if (dynamic != null) {
                    dynamic.close();
                } else {
                    whiteMask.close();
                }
                throw error;
            }
        } catch (IOException | RuntimeException error) {
            DorneNo.LOGGER.warn("[DorneNo] Failed to load icon texture {}", source, error);
            return Optional.empty();
        }
    }

    private static class_2960 dynamicId(class_2960 source) {
        // Example: namespace "minecraft" with path "textures/gui/icon.png" gives
        // "dynamic/icons/minecraft/textures/gui/icon" inside DorneNo.id. Every ".png" in the path
        // is removed, not just a trailing one.
        return DorneNo.id("dynamic/icons/" + source.method_12836() + "/" + source.method_12832().replace(".png", ""));
    }

    @Environment(EnvType.CLIENT)
    private record TintMask(class_2960 textureId, int width, int height) {
    }
}
