/*
 * Checks that applying EPIC and then CUSTOM leaves HUD modules on EPIC and the others on
 * PERFORMANCE, so CUSTOM keeps the styles already set. It then checks that a module style change
 * that matches the active preset keeps the preset, while a different style turns it to CUSTOM.
 */
package dorneno.ddrx.client.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class OverlayPresetsTest {
    @Test
    void aPresetStylesEveryHudModuleAndAModulesOwnStyleTurnsItCustom() {
        // The result is unused; the call brings the client up before the module registry is read.
        TestClient.get();
        OverlayPresets.apply(OverlayStylePreset.EPIC);
        OverlayPresets.apply(OverlayStylePreset.CUSTOM);
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            assertEquals(module.isHudElement() ? RenderStyle.EPIC : RenderStyle.PERFORMANCE, module.config().renderStyle, module.id());
        }

        DorneNoConfig config = ConfigManager.get();
        config.overlayStylePreset = OverlayStylePreset.EPIC;
        OverlayPresets.onModuleRenderStyleChanged(RenderStyle.EPIC);
        assertEquals(OverlayStylePreset.EPIC, config.overlayStylePreset);
        // NORMAL differs from the active EPIC preset, so the preset becomes CUSTOM.
        OverlayPresets.onModuleRenderStyleChanged(RenderStyle.NORMAL);
        assertEquals(OverlayStylePreset.CUSTOM, config.overlayStylePreset);
    }
}
