/*
 * Holds a computed route as an ordered node list plus remaining distance, time, boat, cue and
 * firework values, and answers position queries against it. The compact constructor normalises its
 * inputs, so callers never see a null list, negative or non-finite totals, or a null cue. steer
 * picks a heading target ahead of the player, while closestIndex and stray measure where the
 * player sits relative to the polyline. All of these work in the horizontal x/z plane only.
 */
package dorneno.ddrx.client.navigation;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Immutable route produced by RouteFinder. */
@Environment(EnvType.CLIENT)
public record NavigationRoute(
        List<Node> nodes,
        double remainingBlocks,
        double remainingSeconds,
        boolean usesBoat,
        boolean incomplete,
        Cue cue,
        int fireworks) {
    public enum Kind { LAND, WATER, ICE, BLUE_ICE, AIR, UNKNOWN }
    public enum Cue { NONE, BOARD_BOAT, LEAVE_BOAT, ELYTRA }

    /**
     * EMPTY has no nodes and is marked incomplete, so steer returns null and stray returns
     * positive infinity for it.
     */
    public static final NavigationRoute EMPTY =
            new NavigationRoute(List.of(), 0, 0, false, true, Cue.NONE, 0);

    public record Node(double x, double y, double z, Kind kind) {
        public Node(double x, double y, double z) { this(x, y, z, Kind.LAND); }
    }

    public NavigationRoute {
        // List.copyOf detaches the route from the caller's list, so later edits there do not reach
        // the route; it also throws on null elements.
        nodes = nodes != null && !nodes.isEmpty() ? List.copyOf(nodes) : List.of();
        remainingBlocks = Double.isFinite(remainingBlocks) ? Math.max(0, remainingBlocks) : 0;
        remainingSeconds = Double.isFinite(remainingSeconds) ? Math.max(0, remainingSeconds) : 0;
        cue = cue == null ? Cue.NONE : cue;
        fireworks = Math.max(0, fireworks);
    }

    /** Returns the first known point at least eight blocks ahead without mutating the route. */
    public Node steer(double px, double pz) {
        if (nodes.isEmpty()) return null;
        // The search starts at the nearest node, so passed points are skipped. Example: for LAND
        // nodes at x=0, 5, 10, 20 and the player at x=4, the nearest is x=5; x=5 and x=10 are
        // under eight blocks away, so x=20 is returned.
        int closest = closestIndex(px, pz);
        for (int i = closest; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            if (node.kind() != Kind.UNKNOWN
                    && Math.hypot(node.x() - px, node.z() - pz) >= 8.0) {
                return node;
            }
        }
        // When no known node lies eight blocks ahead, falls back to the last known node from the
        // nearest onward. Only if all of those are UNKNOWN is the final node returned regardless
        // of kind.
        for (int i = nodes.size() - 1; i >= closest; i--) {
            if (nodes.get(i).kind() != Kind.UNKNOWN) return nodes.get(i);
        }
        return nodes.get(nodes.size() - 1);
    }

    /**
     * Linear scan for the smallest horizontal distance. Ties keep the earlier index, and an empty
     * list yields 0.
     */
    int closestIndex(double px, double pz) {
        int closest = 0;
        double best = Double.POSITIVE_INFINITY;
        for (int i = 0; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            double d = Math.hypot(node.x() - px, node.z() - pz);
            if (d < best) {
                best = d;
                closest = i;
            }
        }
        return closest;
    }

    /**
     * Checks the nearest node and the two segments touching it, so the result can be smaller than
     * the nearest-node distance when the player stands beside a segment.
     */
    double stray(double px, double pz) {
        if (nodes.isEmpty()) return Double.POSITIVE_INFINITY;
        int i = closestIndex(px, pz);
        Node a = nodes.get(i);
        double best = Math.hypot(a.x() - px, a.z() - pz);
        if (i + 1 < nodes.size()) {
            Node b = nodes.get(i + 1);
            best = Math.min(best, pointToSegment(px, pz, a, b));
        }
        if (i > 0) {
            best = Math.min(best, pointToSegment(px, pz, nodes.get(i - 1), a));
        }
        return best;
    }

    private static double pointToSegment(double px, double pz, Node a, Node b) {
        double dx = b.x() - a.x();
        double dz = b.z() - a.z();
        double len2 = dx * dx + dz * dz;
        // Segments shorter than about a thousandth of a block are treated as a point, which avoids
        // dividing by a near-zero length.
        if (len2 < 1e-6) return Math.hypot(px - a.x(), pz - a.z());
        // t is the projection clamped onto the segment. Example: for a=(0,0), b=(10,0) and the
        // player at (4,3), t is 0.4, the closest point is (4,0) and the result is 3.
        double t = Math.clamp(((px - a.x()) * dx + (pz - a.z()) * dz) / len2, 0.0, 1.0);
        return Math.hypot(px - (a.x() + t * dx), pz - (a.z() + t * dz));
    }
}
