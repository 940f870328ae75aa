/*
 * Draws a waypoint's vertical light beam into a vertex buffer, with positions relative to the
 * camera. emit culls the beam by horizontal range and pulls distant beams in along their direction
 * so they sit within fogSafe. It then splits the beam height into ten sections and draws each as a
 * wide, dim glow prism and a narrow, bright core prism. alpha fades each section toward the beam's
 * ends, except near the waypoint's own height. prism emits each of four sides twice with opposite
 * vertex order through quad, darkening alternate sides with scaleRgb.
 */
package dorneno.ddrx.client.navigation;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import dorneno.ddrx.client.render.ColorUtil;

@Environment(EnvType.CLIENT)
public final class WaypointBeams {
    private static final int SIDES = 4;
    private static final int SECTIONS = 10;
    private static final float CORE_RADIUS = 0.09F;
    private static final float GLOW_RADIUS = 0.22F;
    /**
     * Past this horizontal distance, radii grow in proportion, so at 192 blocks the unpulled scale
     * is 2.
     */
    private static final float SCALE_DISTANCE = 96.0F;

    private WaypointBeams() {
    }

    public static void emit(
            class_4587.class_4665 pose,
            class_4588 buffer,
            Waypoint waypoint,
            double camX,
            double camY,
            double camZ,
            int minY,
            int maxY,
            float fogSafe,
            int maxRange,
            float time
    ) {
        double dx = waypoint.x + 0.5 - camX;
        double dz = waypoint.z + 0.5 - camZ;
        double distH = Math.hypot(dx, dz);
        // A maxRange of zero or less turns off range culling.
        if (maxRange > 0 && distH > maxRange) {
            return;
        }
        // Every offset and the radius scale are multiplied by pull, so a beam beyond fogSafe lands
        // exactly fogSafe away in the same direction. For example, with fogSafe 64 and distH 256,
        // pull is 0.25 and scale is (256/96)*0.25, about 0.67.
        double pull = distH > fogSafe ? fogSafe / distH : 1.0;
        float scale = (float) (Math.max(1.0, distH / SCALE_DISTANCE) * pull);
        float ox = (float) (dx * pull);
        float oz = (float) (dz * pull);
        float markerY = (float) ((waypoint.y - camY) * pull);
        // The beam reaches 8 below the lower of the waypoint and minY, and 64 above the higher of
        // maxY and the waypoint.
        float bottom = (float) ((Math.min(waypoint.y, minY) - 8.0 - camY) * pull);
        float top = (float) ((Math.max(maxY, waypoint.y) + 64.0 - camY) * pull);
        // Pulling can shrink the height, so it is kept at no less than 8 units.
        if (top - bottom < 8.0F) {
            top = bottom + 8.0F;
        }
        float coreR = CORE_RADIUS * scale;
        float glowR = GLOW_RADIUS * scale;
        // Bits of the id hash offset the phase, so different waypoints do not spin or pulse in
        // step.
        float spin = time * 0.035F + ((waypoint.id.hashCode() & 255)) * 0.024F;
        // pulse stays between 0.64 and 1.0.
        float pulse = 0.82F + 0.18F * (float) Math.sin(time * 0.11F + ((waypoint.id.hashCode() & 15)));
        for (int i = 0; i < SECTIONS; i++) {
            float t0 = i / (float) SECTIONS;
            float t1 = (i + 1) / (float) SECTIONS;
            float y0 = bottom + (top - bottom) * t0;
            float y1 = bottom + (top - bottom) * t1;
            // The colour is sampled at the section's midpoint fraction, for example 0.35 for the
            // section spanning 0.3 to 0.4.
            int rgb = waypoint.color((t0 + t1) * 0.5F);
            int glow0 = ColorUtil.withAlpha(rgb, alpha(y0, bottom, top, markerY, 48.0F * pulse));
            int glow1 = ColorUtil.withAlpha(rgb, alpha(y1, bottom, top, markerY, 48.0F * pulse));
            int core0 = ColorUtil.withAlpha(rgb, alpha(y0, bottom, top, markerY, 170.0F * pulse));
            int core1 = ColorUtil.withAlpha(rgb, alpha(y1, bottom, top, markerY, 170.0F * pulse));
            prism(pose, buffer, ox, oz, y0, y1, glowR, spin, glow0, glow1, 0.72F);
            prism(pose, buffer, ox, oz, y0, y1, coreR, spin + 0.4F, core0, core1, 1.0F);
        }
    }

    /**
     * The envelope is the larger of a sine taper (0 at the ends, 1 mid-beam) and a linear bump
     * around markerY, with a floor of 0.22. At the bottom, far from the marker, a peak of 170
     * gives round(170*0.22) = 37.
     */
    private static int alpha(float y, float bottom, float top, float markerY, float peak) {
        // A minimum of 1 keeps the divisions from blowing up on a flat span.
        float span = Math.max(1.0F, top - bottom);
        float along = (y - bottom) / span;
        float ends = (float) Math.sin(Math.PI * Math.clamp(along, 0.0F, 1.0F));
        // The bump's half-width is 12 units, or 12% of the span if that is larger.
        float nearMarker = 1.0F - Math.min(1.0F, Math.abs(y - markerY) / Math.max(12.0F, span * 0.12F));
        float envelope = Math.clamp(0.22F + 0.78F * Math.max(ends, nearMarker), 0.0F, 1.0F);
        return Math.clamp(Math.round(peak * envelope), 0, 255);
    }

    private static void prism(
            class_4587.class_4665 pose,
            class_4588 buffer,
            float ox,
            float oz,
            float y0,
            float y1,
            float radius,
            float angle,
            int bottomColor,
            int topColor,
            float shadeScale
    ) {
        for (int i = 0; i < SIDES; i++) {
            float a0 = angle + (float) (Math.PI * 2.0 * i / SIDES);
            float a1 = angle + (float) (Math.PI * 2.0 * (i + 1) / SIDES);
            // Odd sides get full shade and even sides 0.78, both times shadeScale.
            float shade = (0.78F + 0.22F * (i & 1)) * shadeScale;
            int c0 = scaleRgb(bottomColor, shade);
            int c1 = scaleRgb(topColor, shade);
            float x0 = ox + (float) Math.cos(a0) * radius;
            float z0 = oz + (float) Math.sin(a0) * radius;
            float x1 = ox + (float) Math.cos(a1) * radius;
            float z1 = oz + (float) Math.sin(a1) * radius;
            quad(pose, buffer, x0, y0, z0, x1, y0, z1, x1, y1, z1, x0, y1, z0, c0, c1);
            // The same face is emitted again with reversed vertex order and swapped colours, so a
            // face also points the other way.
            quad(pose, buffer, x0, y1, z0, x1, y1, z1, x1, y0, z1, x0, y0, z0, c1, c0);
        }
    }

    private static void quad(
            class_4587.class_4665 pose,
            class_4588 buffer,
            float x0, float y0, float z0,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float x3, float y3, float z3,
            int c01,
            int c23
    ) {
        // The first two vertices take c01 and the last two take c23, which gives a gradient
        // between the two colours.
        buffer.method_56824(pose, x0, y0, z0).method_39415(c01);
        buffer.method_56824(pose, x1, y1, z1).method_39415(c01);
        buffer.method_56824(pose, x2, y2, z2).method_39415(c23);
        buffer.method_56824(pose, x3, y3, z3).method_39415(c23);
    }

    private static int scaleRgb(int argb, float shade) {
        // Alpha passes through unchanged, and only the RGB channels are scaled.
        int a = (argb >>> 24) & 255;
        int r = Math.clamp(Math.round(((argb >>> 16) & 255) * shade), 0, 255);
        int g = Math.clamp(Math.round(((argb >>> 8) & 255) * shade), 0, 255);
        int b = Math.clamp(Math.round((argb & 255) * shade), 0, 255);
        return a << 24 | r << 16 | g << 8 | b;
    }
}
