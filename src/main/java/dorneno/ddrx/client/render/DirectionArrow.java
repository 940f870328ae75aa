/*
 * Draws a filled arrow as a thin extruded slab. A flat seven-point outline is rotated, squeezed
 * vertically to fake a tilt, and duplicated as a raised top layer. draw() builds the top cap and
 * shaded side walls as Face records, sorts them by mean depth, and hands each one to triangle(),
 * which fills it one row at a time on the class_332 target.
 */
package dorneno.ddrx.client.render;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;

/** A shaded pseudo-3D arrow rotated by an angle, drawn with scanline fills. */
@Environment(EnvType.CLIENT)
public final class DirectionArrow {

    private DirectionArrow() {
    }

    /**
     * Holds three projected vertices as (x, y, depth), a fill color, and the mean depth used for
     * sorting.
     */
    @Environment(EnvType.CLIENT)
    private record Face(float[] a, float[] b, float[] c, int color, float depth) {
    }

    public static void draw(class_332 g, int cx, int cy, float angle, int color) {
        // Local outline with the tip at (0,-18), barbs at x=±11 and an 8-wide shaft down to y=15,
        // so at angle 0 the arrow points toward negative y.
        float[][] shape = {
                {0, -18}, {-11, 0}, {-4, -2}, {-4, 15}, {4, 15}, {4, -2}, {11, 0}
        };
        float[][][] p = new float[2][shape.length][3];
        float sin = (float) Math.sin(Math.toRadians(angle));
        float cos = (float) Math.cos(Math.toRadians(angle));
        for (int layer = 0; layer < 2; layer++) {
            for (int i = 0; i < shape.length; i++) {
                // Rotation by angle in degrees: at 90 the tip (0,-18) becomes x=18, z=0, so the
                // arrow points right.
                float x = shape[i][0] * cos - shape[i][1] * sin;
                float z = shape[i][0] * sin + shape[i][1] * cos;
                // Screen y scales z by 0.72. Layer 1 is lifted 4 px and its depth raised by 2, so
                // the cap sorts ahead of the nearby walls. The third element keeps the unscaled z
                // as depth.
                p[layer][i] = new float[] {cx + x, cy + z * 0.72f - layer * 4f, z + layer * 2f};
            }
        }
        List<Face> faces = new ArrayList<>();
        // Three triangles fan the head out from the tip and two cover the shaft, all taken from
        // the raised layer only.
        int[][] triangles = {{0, 1, 2}, {0, 2, 5}, {0, 5, 6}, {2, 3, 4}, {2, 4, 5}};
        for (int[] t : triangles) add(faces, p[1][t[0]], p[1][t[1]], p[1][t[2]], color);
        for (int i = 0; i < shape.length; i++) {
            // Wraps around so the last wall joins point 6 back to point 0.
            int n = (i + 1) % shape.length;
            // Walls use the color moved 48% toward a dark blue, and this value is the same on
            // every pass.
            int shade = ColorUtil.lerpArgb(color, 0xFF132940, 0.48f);
            // Each edge's wall between the two layers is split into two triangles.
            add(faces, p[0][i], p[0][n], p[1][i], shade);
            add(faces, p[0][n], p[1][n], p[1][i], shade);
        }
        // Painter's order: draw the farthest faces first
        faces.sort(Comparator.comparingDouble(Face::depth));
        // Ascending depth draws smaller z first, so faces lower on screen are drawn last, over
        // anything they overlap.
        for (Face face : faces) triangle(g, face);
    }

    private static void add(List<Face> faces, float[] a, float[] b, float[] c, int color) {
        faces.add(new Face(a, b, c, color, (a[2] + b[2] + c[2]) / 3f));
    }

    private static void triangle(class_332 g, Face face) {
        float[][] p = {face.a, face.b, face.c};
        int minY = (int) Math.floor(Math.min(face.a[1], Math.min(face.b[1], face.c[1])));
        int maxY = (int) Math.ceil(Math.max(face.a[1], Math.max(face.b[1], face.c[1])));
        for (int y = minY; y < maxY; y++) {
            float left = Float.POSITIVE_INFINITY;
            float right = Float.NEGATIVE_INFINITY;
            // Rows are sampled at pixel centres, so a row is filled only where an edge crosses
            // y+0.5.
            float scan = y + 0.5f;
            for (int i = 0; i < 3; i++) {
                float[] a = p[i];
                float[] b = p[(i + 1) % 3];
                // The half-open range skips horizontal edges, which avoids a zero divisor below.
                // It also ensures that a vertex shared by two edges is counted once.
                if (scan < Math.min(a[1], b[1]) || scan >= Math.max(a[1], b[1])) continue;
                float x = a[0] + (b[0] - a[0]) * (scan - a[1]) / (b[1] - a[1]);
                left = Math.min(left, x);
                right = Math.max(right, x);
            }
            // If no edge crossed the row, left stays +∞ and right stays -∞, so nothing is drawn.
            // Both ends round up, giving a fill from ceil(left) to ceil(right).
            if (right >= left) g.method_25294((int) Math.ceil(left), y, (int) Math.ceil(right), y + 1, face.color);
        }
    }
}
