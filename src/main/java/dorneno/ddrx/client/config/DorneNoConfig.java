/*
 * Holds the client's persisted settings as public fields, plus a map of per-module configs keyed
 * by module id. moduleConfig creates a module's entry the first time it is asked for and seeds
 * default positions for the ids it knows. Positions are stored as fractions of the screen, so a
 * pixel offset is divided by the screen size it was computed against.
 */
package dorneno.ddrx.client.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;

/**
 * Persisted DorneNo settings: render style, surface design, animations, styling flags
 * and per-module HUD layout.
 */
@Environment(EnvType.CLIENT)
public final class DorneNoConfig {
    public boolean blurEnabled = false;
    public boolean advancedStylesEnabled = false;
    public RenderStyle uiRenderStyle = RenderStyle.PERFORMANCE;
    public SurfaceDesign uiSurfaceDesign = SurfaceDesign.ROUNDED_PIXELS;
    public int uiHighlightColor = 0x6087ACCB;
    public boolean waypointDefaultsApplied = false;
    public OverlayStylePreset overlayStylePreset = OverlayStylePreset.PERFORMANCE;
    public boolean overlayAnimationsEnabled = true;
    public boolean connectAdjacentOverlays = true;
    public boolean differentStyleOverride = false;
    public boolean useClassicPauseScreen = false;
    public String cloudClientReadyVideoPath = "";
    public boolean cloudClientVideoOnMenus = true;
    public String savedFullscreenMode = "";

    /**
     * LinkedHashMap keeps modules in the order they were first created; ids that already have an
     * entry keep it, so only the first lookup runs the placement code below.
     */
    public Map<String, ModuleConfig> modules = new LinkedHashMap<>();

    /**
     * Lazily creates a module's config, placing known HUD modules relative to the current
     * scaled window size (427x240 when no window is available).
     */
    public ModuleConfig moduleConfig(String moduleId) {
        // Defaults are computed once per id, from the screen size at that moment; later window
        // resizes do not move an existing entry.
        return modules.computeIfAbsent(moduleId, key -> {
            ModuleConfig cfg = new ModuleConfig();
            class_310 client = class_310.method_1551();
            class_1041 window = client == null ? null : client.method_22683();
            // Width has a floor of 320 and height a floor of 240, so a very small window still
            // gets usable fractions.
            float screenW = window == null ? 427.0F : Math.max(320, window.method_4486());
            float screenH = window == null ? 240.0F : Math.max(240, window.method_4502());
            switch (key) {
                case "waypoints" -> cfg.enabled = true;
                case "minimap" -> {
                    // Places the minimap 116 units in from the right edge; with width 427 this
                    // gives 1 - 116/427 ≈ 0.728.
                    cfg.x = 1.0F - 116.0F / screenW;
                    cfg.y = 0.03F;
                }
                case "compass" -> {
                    // Compass width is the screen width minus 264, kept within 120..220; width 427
                    // gives 163, while the 320 floor gives 56, which is raised to 120.
                    int w = (int) Math.clamp(screenW - 264.0F, 120.0F, 220.0F);
                    cfg.setExtra("width", w);
                    // Centres the compass with a 6-unit margin; for width 163 on a 427 screen, x =
                    // 0.5 - 87.5/427 ≈ 0.295.
                    cfg.x = 0.5F - (w / 2.0F + 6.0F) / screenW;
                    cfg.y = 0.02F;
                }
                case "get_direction" -> {
                    cfg.x = 0.5F - 32.0F / screenW;
                    cfg.y = 62.0F / screenH;
                }
                case "direction_info" -> {
                    cfg.x = 0.5F - 90.0F / screenW;
                    cfg.y = 126.0F / screenH;
                }
                case "usage" -> {
                    cfg.x = 0.02F;
                    cfg.y = 0.65F;
                }
                case "block_indicator" -> {
                    cfg.x = 0.02F;
                    cfg.y = 0.40F;
                }
                // Ids not listed here keep ModuleConfig's own defaults.
                default -> {
                }
            }
            return cfg;
        });
    }
}
