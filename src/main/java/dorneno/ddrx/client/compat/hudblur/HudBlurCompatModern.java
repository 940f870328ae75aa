/*
 * HUD blur adapter that forwards every operation to the static DorneNoBlurSystem, so all instances
 * share one blur state. Its constructor checks its requirements up front, and any failure stops
 * the adapter from being built.
 */
package dorneno.ddrx.client.compat.hudblur;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.render.DorneNoBlurSystem;

/**
 * HUD blur using the PostChain blur.
 */
@Environment(EnvType.CLIENT)
public final class HudBlurCompatModern implements HudBlurCompat {

    public HudBlurCompatModern() {
        // The render-backend requirement is checked before the class lookup.
        RenderBackendProbe.requirePostChainEffects("HUD regional blur");
        try {
            // Class.forName also initializes the class when it is found. A missing class becomes
            // an IllegalStateException that keeps the original exception as its cause.
            Class.forName("net.minecraft.class_279");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("HUD blur pipeline not present on this game version", e);
        }
    }

    @Override
    public boolean isSupported() {
        // This is unconditionally true, because a successfully built instance has already passed
        // the constructor's checks.
        return true;
    }

    @Override
    public void tryInit() {
        DorneNoBlurSystem.tryInit();
    }

    @Override
    public void reset() {
        DorneNoBlurSystem.reset();
    }

    @Override
    public boolean isReady() {
        return DorneNoBlurSystem.isReady();
    }

    @Override
    public void captureFrame() {
        DorneNoBlurSystem.captureFrame();
    }

    @Override
    public void drawBlurredRegion(class_332 gfx, int x1, int y1, int x2, int y2) {
        DorneNoBlurSystem.drawBlurredRegion(gfx, x1, y1, x2, y2);
    }
}
