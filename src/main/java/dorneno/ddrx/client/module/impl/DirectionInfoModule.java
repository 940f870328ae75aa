/*
 * Draws a text panel for the active navigation target: its name, a detail line with distance and
 * time estimate or a travel cue, and a "Stop directions" panel below. measure and render share one
 * rule: with no target and no editor screen open, the module takes 0×0 and draws nothing. In an
 * editor screen without a target, a placeholder name and detail line are shown instead. It is kept
 * out of the module browser and reached through the direction module's preview list by the id
 * direction_info.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.navigation.NavigationRoute;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PerformanceSurface;

@Environment(EnvType.CLIENT)
public final class DirectionInfoModule extends OverlayModule {
    public DirectionInfoModule() {
        super("direction_info");
    }

    @Override
    public boolean isShownInBrowser() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("Direction info");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("Path distance and a stable time estimate from sprint, swim or boat speed. Right Shift releases the mouse for the stop button.");
    }

    private boolean preview() {
        class_437 screen = class_310.method_1551().field_1755;
        return screen instanceof OverlayEditorScreen || screen instanceof ModuleDetailScreen;
    }

    /**
     * Cue checks run in a fixed order (board boat, leave boat, elytra) and replace the distance
     * line. Every result except the null-waypoint placeholder goes through font.method_27523 with
     * 180, the panel width.
     */
    private static String detail(class_327 font, Waypoint waypoint) {
        if (waypoint == null) {
            return "-- blocks  /  --";
        }
        if (NavigationState.cue() == NavigationRoute.Cue.BOARD_BOAT) {
            return font.method_27523(class_2561.method_43471("dorneno.direction.board_boat").getString(), 180);
        }
        if (NavigationState.cue() == NavigationRoute.Cue.LEAVE_BOAT) {
            return font.method_27523(class_2561.method_43471("dorneno.direction.leave_boat").getString(), 180);
        }
        if (NavigationState.cue() == NavigationRoute.Cue.ELYTRA) {
            int rockets = NavigationState.fireworks();
            // A rocket count of zero or less picks the glide message; otherwise the count is
            // passed as the translation argument.
            class_2561 text = rockets <= 0
                    ? class_2561.method_43471("dorneno.direction.elytra_glide")
                    : class_2561.method_43469("dorneno.direction.elytra_rockets", rockets);
            return font.method_27523(text.getString(), 180);
        }
        // Locale.ROOT keeps the number format the same in every locale, and %.0f rounds, so 123.6
        // blocks prints as 124.
        String text = String.format(Locale.ROOT, "%.0f blocks  /  %s", NavigationState.travelDistance(waypoint), NavigationState.eta());
        return font.method_27523(text, 180);
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // 180×48 covers the three rows drawn in render, whose lowest panel edge is at y + 47.
        return NavigationState.target() == null && !preview() ? new ModuleSize(0, 0) : new ModuleSize(180, 48);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
        Waypoint waypoint = NavigationState.target();
        if (waypoint == null && !preview()) {
            return;
        }
        OverlayText.draw(gfx, font, waypoint == null ? "Destination" : font.method_27523(waypoint.name, 180), x, y, waypoint == null ? 0xFF7EB8FF : waypoint.color(0.0F), cfg);
        NavigationRoute.Cue cue = NavigationState.cue();
        // The cue is read once here to pick the detail colour, while detail reads it again for the
        // text.
        boolean boat = cue == NavigationRoute.Cue.BOARD_BOAT || cue == NavigationRoute.Cue.LEAVE_BOAT;
        boolean elytra = cue == NavigationRoute.Cue.ELYTRA;
        OverlayText.draw(gfx, font, detail(font, waypoint), x, y + 13,
                boat ? 0xFF2EE6FF : elytra ? 0xFFE8D48A : 0xFFE5EDF5, cfg);
        PerformanceSurface.modulePanel(gfx, x, y + 28, x + 180, y + 47, 0x70354352, cfg);
        OverlayText.draw(gfx, font, "Stop directions", x + 8, y + 34, 0xFFDFE8F3, cfg);
    }
}
