/*
 * Draws a small filled triangle pointing along a yaw angle, as a larger dark triangle under a
 * smaller coloured one, filled one pixel row at a time with horizontal spans.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public final class MapArrow {
    private MapArrow() {
    }

    public static void draw(class_332 g, int x, int y, float yaw, int color) {
        // Dark, larger outline under the colored arrow.
        triangle(g, x, y, yaw, 3.15F, 0xE0111822);
        triangle(g, x, y, yaw, 2.15F, color);
    }

    /**
     * Puts the tip at size along (sx, sy) from the centre and the two base corners 0.6*size behind
     * it and 0.65*size to either side; at yaw 0, sx is 0 and sy is 1, so the tip points toward
     * larger y.
     */
    private static void triangle(class_332 g, int x, int y, float yaw, float size, int color) {
        double a = Math.toRadians(yaw);
        double sx = -Math.sin(a);
        double sy = Math.cos(a);
        float[] vx = {
                (float) (x + sx * size),
                (float) (x - sx * size * 0.6 - sy * size * 0.65),
                (float) (x - sx * size * 0.6 + sy * size * 0.65)
        };
        float[] vy = {
                (float) (y + sy * size),
                (float) (y - sy * size * 0.6 + sx * size * 0.65),
                (float) (y - sy * size * 0.6 - sx * size * 0.65)
        };
        // Covers every row the triangle can reach, e.g. size 2.15 at y 10 scans rows 7 to 12.
        for (int row = y - (int) size - 1; row <= y + size; row++) {
            float left = Float.POSITIVE_INFINITY;
            float right = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < 3; i++) {
                int j = (i + 1) % 3;
                float scan = row + 0.5F;
                // The half-open test on the row centre keeps a vertex shared by two edges from
                // being counted twice and skips horizontal edges, which would divide by zero
                // below.
                if (scan >= Math.min(vy[i], vy[j]) && scan < Math.max(vy[i], vy[j])) {
                    float hit = vx[i] + (vx[j] - vx[i]) * (scan - vy[i]) / (vy[j] - vy[i]);
                    left = Math.min(left, hit);
                    right = Math.max(right, hit);
                }
            }
            // Fills from floor(left) to ceil(right): at yaw 0, size 2.15, x 10 and y 10, row 10
            // hits about 9.33 and 10.67 and fills columns 9 and 10.
            if (right > left) {
                g.method_25294((int) Math.floor(left), row, (int) Math.ceil(right), row + 1, color);
            }
        }
    }
}
