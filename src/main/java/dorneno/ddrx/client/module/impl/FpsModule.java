/*
 * Shows the frame rate as the overlay line "FPS: <n>", reading the number through FpsAccessCompats
 * each time it measures or renders. availability reports the module as unavailable when that
 * compat layer is not supported. The label and value parts are coloured separately from the module
 * config, and measure sizes the same text that render draws.
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;

import dorneno.ddrx.client.compat.fps.FpsAccessCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

@Environment(EnvType.CLIENT)
public final class FpsModule extends OverlayModule {

    public FpsModule() {
        super("fps");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("FPS");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.fps.description");
    }

    @Override
    public ModuleAvailability availability() {
        if (!FpsAccessCompats.get().isSupported()) {
            return ModuleAvailability.unavailable(
                    class_2561.method_43471("dorneno.module.unavailable.version"));
        }
        return ModuleAvailability.AVAILABLE;
    }

    @Override
    public List<ColorSlot> colorSlots() {
        return List.of(
                new ColorSlot("label", class_2561.method_43471("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", class_2561.method_43471("dorneno.color.value"), 0xFF7EE081));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // The rate is fetched here and again in render, so the measured width can differ from the
        // drawn text when the rate changes between the two calls; for example, going from 99 to
        // 100 adds one digit.
        String text = "FPS: " + currentFps();
        // Width is taken from the plain string, while render draws a styled component with the
        // same characters.
        return new ModuleSize(font.method_1727(text), font.field_2000);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        class_2583 style = DorneNoFonts.moduleTextStyle();
        // Label and value are separate components joined together so that each one carries its own
        // colour. The fallback colours repeat the ColorSlot defaults, so a config with no saved
        // colours draws with those defaults.
        class_5250 text = class_2561.method_43470("FPS: ")
                .method_10862(style.method_36139(cfg.textColor("label", 0xFFAFAFAF)))
                .method_10852(class_2561.method_43470(String.valueOf(currentFps()))
                        .method_10862(style.method_36139(cfg.textColor("value", 0xFF7EE081))));
        OverlayText.draw(gfx, font, text, x, y, 0xFFFFFFFF, cfg);
    }

    private static int currentFps() {
        return FpsAccessCompats.get().currentFps();
    }
}
