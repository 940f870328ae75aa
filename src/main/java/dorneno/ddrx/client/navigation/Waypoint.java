/*
 * Mutable waypoint with a random UUID string id, position, dimension and colour settings.
 * color(phase) turns those settings into an ARGB value for the current moment, and copy duplicates
 * every field, including the id.
 */
package dorneno.ddrx.client.navigation;

import java.awt.Color;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.render.ColorUtil;

@Environment(EnvType.CLIENT)
public final class Waypoint {
    public String id = UUID.randomUUID().toString();
    public String name = "Waypoint";

    public String dimension = "minecraft:overworld";

    public double x;
    public double y;
    public double z;

    public int color = 0xFF7EB8FF;

    public int endColor = 0xFFC4A1FF;

    public String colorMode = "SOLID";

    public boolean enabled = true;

    public boolean death;

    /**
     * Time advances one unit every four seconds. CHROMA cycles the hue over that period and keeps
     * color's alpha, ANIMATED swings between color and endColor on a sine wave with the same
     * period, and GRADIENT depends only on phase clamped to 0–1. Any other mode returns color.
     */
    public int color(float phase) {
        double time = System.currentTimeMillis() / 4000.0;
        return switch (colorMode) {
            case "CHROMA" -> color & 0xFF000000
                    | (Color.HSBtoRGB((float) ((time + phase) % 1.0), 0.65F, 1.0F) & 0x00FFFFFF);
            case "ANIMATED" -> ColorUtil.lerpArgb(
                    color,
                    endColor,
                    (float) (0.5 + 0.5 * Math.sin((time + phase) * Math.PI * 2.0)));
            case "GRADIENT" -> ColorUtil.lerpArgb(color, endColor, Math.clamp(phase, 0.0F, 1.0F));
            default -> color;
        };
    }

    public Waypoint copy() {
        Waypoint w = new Waypoint();
        w.id = this.id;
        w.name = this.name;
        w.dimension = this.dimension;

        w.x = this.x;
        w.y = this.y;
        w.z = this.z;

        w.color = this.color;
        w.endColor = this.endColor;
        w.colorMode = this.colorMode;

        w.enabled = this.enabled;
        w.death = this.death;
        return w;
    }
}
