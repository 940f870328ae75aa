/*
 * Turns a route's node list into flat ribbon quads in a vertex buffer, with positions relative to
 * the camera. emit walks consecutive node pairs and skips unknown, non-finite or degenerate ones.
 * It picks a colour and width from the node kinds and cuts long pairs into shorter pieces. segment
 * then clips each piece to the fogSafe radius and writes one quad through quad. At most 180 pairs
 * and 160 quads are handled per call.
 */
package dorneno.ddrx.client.navigation;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4588;

import dorneno.ddrx.client.render.ColorUtil;

@Environment(EnvType.CLIENT)
public final class RouteTrail {
    /**
     * ARGB colours for water legs by boat or by swimming, and for land when the caller passes 0 as
     * landColor.
     */
    private static final int BOAT = 0xFF2EE6FF;
    private static final int SWIM = 0xFF3A8CFF;
    private static final int LAND_FALLBACK = 0xFF7EB8FF;

    private RouteTrail() {
    }

    public static void emit(class_4587.class_4665 pose, class_4588 buffer, List<NavigationRoute.Node> nodes,
                            double camX, double camY, double camZ, int landColor, boolean boat, float fogSafe) {
        // Nothing is drawn for fewer than two nodes or a fog radius under eight blocks.
        if (nodes.size() < 2 || fogSafe < 8.0F) {
            return;
        }

        int drawn = 0;
        int limit = Math.min(nodes.size() - 1, 180);

        for (int i = 0; i < limit && drawn < 160; i++) {
            NavigationRoute.Node a = nodes.get(i);
            NavigationRoute.Node b = nodes.get(i + 1);
            if (a.kind() == NavigationRoute.Kind.UNKNOWN || b.kind() == NavigationRoute.Kind.UNKNOWN
                    || !finite(a) || !finite(b)) {
                continue;
            }
            double dist = Math.hypot(b.x() - a.x(), b.z() - a.z());
            boolean air = a.kind() == NavigationRoute.Kind.AIR || b.kind() == NavigationRoute.Kind.AIR;
            // Skips pairs less than 0.04 blocks apart horizontally, and air legs whose ends are
            // both within ten blocks of the camera.
            if (dist < 0.04 || (air && nearCamera(a, b, camX, camY, camZ, 10.0))) continue;
            int color = colorOf(a, b, landColor, boat);
            // These are half-widths, because segment offsets each edge by width. A land ribbon is
            // therefore 0.4 blocks wide, air 0.6, and water or ice 0.68.
            float width = air ? 0.3F : (a.kind() == NavigationRoute.Kind.LAND && b.kind() == NavigationRoute.Kind.LAND ? 0.2F : 0.34F);
            // Pieces are at most 8 blocks long on the ground and 12 in the air. For example, a
            // 20-block land pair becomes ceil(20/8)=3 pieces of about 6.7 blocks.
            int parts = Math.max(1, (int) Math.ceil(dist / (air ? 12 : 8)));

            for (int p = 0; p < parts && drawn < 160; p++) {
                double t0 = (double) p / parts;
                double t1 = (double) (p + 1) / parts;
                NavigationRoute.Node sa = lerp(a, b, t0);
                NavigationRoute.Node sb = lerp(a, b, t1);
                // Only quads actually written count toward the 160 cap, so pieces lost to fog cost
                // nothing.
                if (segment(pose, buffer, sa, sb, camX, camY, camZ, fogSafe, color, width)) {
                    drawn++;
                }
            }
        }
    }


    private static boolean segment(class_4587.class_4665 pose, class_4588 buffer,
                                   NavigationRoute.Node a,
                                   NavigationRoute.Node b,
                                   double camX, double camY, double camZ, float fogSafe,
                                   int color, float width) {
        double ax = a.x() - camX;
        double ay = a.y() - camY;
        double az = a.z() - camZ;
        double bx = b.x() - camX;
        double by = b.y() - camY;
        double bz = b.z() - camZ;
        double da = Math.sqrt(ax * ax + ay * ay + az * az);
        double db = Math.sqrt(bx * bx + by * by + bz * bz);
        // Pieces entirely beyond fogSafe are dropped. An endpoint beyond it is pulled along its
        // ray from the camera onto the fogSafe sphere; for example, with fogSafe 32 a point 64
        // blocks away is scaled by half.
        if (da > fogSafe && db > fogSafe) return false;
        if (da > fogSafe) {
            double s = fogSafe / da;
            ax *= s;
            ay *= s;
            az *= s;
        }
        if (db > fogSafe) {
            double s = fogSafe / db;
            bx *= s;
            by *= s;
            bz *= s;
        }
        if (!finite(ax, ay, az) || !finite(bx, by, bz)) return false;

        double dx = bx - ax, dz = bz - az, len = Math.hypot(dx, dz);
        if (len < 0.04) return false;
        // n is the horizontal perpendicular of the piece scaled to width, so the quad lies flat
        // but keeps each end's own height.
        float nx = (float) (-dz / len * width), nz = (float) (dx / len * width);
        // Start vertices use alpha 220 and end vertices alpha 70, so every piece fades along its
        // length.
        int rgb = ColorUtil.withAlpha(color, 220), fade = ColorUtil.withAlpha(color, 70);
        quad(pose, buffer, (float) ax - nx, (float) ay, (float) az - nz, (float) ax + nx,
                (float) ay, (float) az + nz, (float) bx + nx, (float) by, (float) bz + nz,
                (float) bx - nx, (float) by, (float) bz - nz, rgb, fade);
        return true;
    }

    /**
     * Precedence: an AIR end wins, then ice with blue ice over plain ice, then water, whose colour
     * follows the boat flag. Otherwise the land colour or its fallback is used.
     */
    private static int colorOf(NavigationRoute.Node a, NavigationRoute.Node b, int landColor, boolean boat) {
        if (a.kind() == NavigationRoute.Kind.AIR || b.kind() == NavigationRoute.Kind.AIR) return 0xFFE8D48A;
        boolean ice = a.kind() == NavigationRoute.Kind.ICE || b.kind() == NavigationRoute.Kind.ICE
                || a.kind() == NavigationRoute.Kind.BLUE_ICE || b.kind() == NavigationRoute.Kind.BLUE_ICE;
        if (ice) return a.kind() == NavigationRoute.Kind.BLUE_ICE || b.kind() == NavigationRoute.Kind.BLUE_ICE ? 0xFF9BE8FF : 0xFF7AD4FF;
        boolean water = a.kind() == NavigationRoute.Kind.WATER || b.kind() == NavigationRoute.Kind.WATER;
        if (!water) return landColor == 0 ? LAND_FALLBACK : landColor;
        return boat ? BOAT : SWIM;
    }

    private static NavigationRoute.Node lerp(NavigationRoute.Node a, NavigationRoute.Node b, double t) {
        // A split point takes the kind of the nearer endpoint, and t of exactly 0.5 goes to b.
        return new NavigationRoute.Node(a.x() + (b.x() - a.x()) * t, a.y() + (b.y() - a.y()) * t, a.z() + (b.z() - a.z()) * t, t < 0.5 ? a.kind() : b.kind());
    }
    private static boolean nearCamera(NavigationRoute.Node a, NavigationRoute.Node b, double camX, double camY, double camZ, double min) {
        double da = Math.hypot(a.x() - camX, Math.hypot(a.y() - camY, a.z() - camZ));
        double db = Math.hypot(b.x() - camX, Math.hypot(b.y() - camY, b.z() - camZ));
        return da < min && db < min;
    }
    private static boolean finite(NavigationRoute.Node node) {
        return finite(node.x(), node.y(), node.z());
    }

    /**
     * Coordinates of a million or more in magnitude count as invalid as well as NaN and
     * infinities.
     */
    private static boolean finite(double x, double y, double z) {
        return Double.isFinite(x) && Double.isFinite(y) && Double.isFinite(z)
                && Math.abs(x) < 1_000_000.0 && Math.abs(y) < 1_000_000.0 && Math.abs(z) < 1_000_000.0;
    }
    /**
     * The corners are given in order around the rectangle; the first two take c01 and the last two
     * take c23.
     */
    private static void quad(class_4587.class_4665 pose, class_4588 buffer,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3,
                             int c01, int c23) {
        buffer.method_56824(pose, x0, y0, z0).method_39415(c01);
        buffer.method_56824(pose, x1, y1, z1).method_39415(c01);
        buffer.method_56824(pose, x2, y2, z2).method_39415(c23);
        buffer.method_56824(pose, x3, y3, z3).method_39415(c23);
    }
}
