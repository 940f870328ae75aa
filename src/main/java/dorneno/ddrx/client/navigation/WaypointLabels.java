/*
 * Draws up to three name and distance labels for enabled waypoints in the current dimension,
 * nearest first. Each point two blocks above a waypoint is rotated into view space by the inverse
 * camera orientation. It is then projected with a focal length taken from the screen height and an
 * option angle. The result is eased per waypoint id in a map that is cleared when field_1687
 * changes or labels are off.
 */
package dorneno.ddrx.client.navigation;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4184;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.PanelRenderer;

@Environment(EnvType.CLIENT)
public final class WaypointLabels {
    private static final Map<String, LabelPosition> positions = new HashMap<>();
    /**
     * Compared by identity, so any new field_1687 object resets all eased positions.
     */
    private static Object lastLevel;

    private WaypointLabels() {
    }

    public static void render(class_332 gfx) {
        class_310 mc = class_310.method_1551();
        ModuleConfig c = ConfigManager.get().moduleConfig("waypoints");
        if (mc.field_1687 != lastLevel) {
            positions.clear();
            lastLevel = mc.field_1687;
        }
        if (mc.field_1724 == null || !c.enabled || !c.extraBoolean("labels", true)) {
            positions.clear();
            return;
        }
        long now = System.nanoTime();
        // Entries not refreshed within 0.5 s are dropped, so a waypoint re-entering view starts at
        // its target instead of sliding from a stale spot.
        positions.values().removeIf(p -> now - p.frame > 500_000_000L);
        class_4184 camera = mc.field_1773.method_19418();
        class_243 pos = camera.method_71156();
        Quaternionf inverse = new Quaternionf(camera.method_23767()).conjugate();
        // Focal length in pixels: a height of 480 with an angle of 70 degrees gives 480 / (2 × tan
        // 35°) ≈ 343.
        double focal = gfx.method_51443()
                / (2.0 * Math.tan(Math.toRadians(mc.field_1690.method_41808().method_41753()) / 2.0));
        int shown = 0;
        for (Waypoint w : WaypointStore.currentDimension().stream().sorted(Comparator.comparingDouble(NavigationState::distance)).toList()) {
            Vector3f v = new Vector3f(
                    (float) (w.x - pos.field_1352),
                    (float) (w.y + 2.0 - pos.field_1351),
                    (float) (w.z - pos.field_1350)).rotate(inverse);
            // The projection divides by -v.z, so points behind or within 0.1 of the view plane are
            // skipped. So are points whose ratio exceeds 0.32, which is about 110 px off centre at
            // focal 343.
            if (v.z >= -0.1F || Math.abs(v.x / -v.z) > 0.32 || Math.abs(v.y / -v.z) > 0.32) {
                continue;
            }
            float targetX = (float) (gfx.method_51421() / 2.0 + v.x / -v.z * focal);
            float targetY = (float) (gfx.method_51443() / 2.0 - v.y / -v.z * focal);
            LabelPosition smooth = positions.computeIfAbsent(w.id, id -> new LabelPosition(targetX, targetY, now));
            // Easing uses elapsed time capped at 0.1 s. At 60 fps the step is 1 - e^(-0.533) ≈
            // 0.41, and at the cap it is about 0.96. A new entry has zero elapsed time, so it
            // stays at its target.
            float factor = (float) (1.0 - Math.exp(-Math.min(0.1, (now - smooth.frame) / 1_000_000_000.0) * 32.0));
            smooth.x += (targetX - smooth.x) * factor;
            smooth.y += (targetY - smooth.y) * factor;
            smooth.frame = now;
            int x = Math.round(smooth.x);
            int y = Math.round(smooth.y);
            String label = mc.field_1772.method_27523(w.name, 140) + " · " + Math.round(NavigationState.distance(w)) + "m";
            int width = mc.field_1772.method_1727(label);
            // Labels whose panel would cross a side edge, or sit within 12 px of the top or 20 px
            // of the bottom, are skipped without counting toward the three shown.
            if (x - width / 2 < 0 || x + width / 2 >= gfx.method_51421() || y < 12 || y > gfx.method_51443() - 20) {
                continue;
            }
            gfx.method_51448().pushMatrix();
            // Panel and text use rounded coordinates, so this shifts by the fractional remainder
            // to keep the eased motion sub-pixel smooth.
            gfx.method_51448().translate(smooth.x - x, smooth.y - y);
            PanelRenderer.drawPanel(gfx, x - width / 2 - 5, y - 4, x + width / 2 + 5, y + 13, c,
                    ConfigManager.get().blurEnabled);
            OverlayText.draw(gfx, mc.field_1772, label, x - width / 2, y, w.color(0.0F), c);
            gfx.method_51448().popMatrix();
            if (++shown >= 3) {
                break;
            }
        }
    }

    @Environment(EnvType.CLIENT)
    private static final class LabelPosition {
        float x;
        float y;
        long frame;

        LabelPosition(float x, float y, long frame) {
            this.x = x;
            this.y = y;
            this.frame = frame;
        }
    }
}
