/*
 * Draws a block shape at offset (ox, oy, oz): each edge the shape reports becomes a line segment,
 * and with showWalls on, each box of the shape becomes six quads. Every vertex gets its color from
 * BlockOverlayColors.color, with the vertex's local y as the phase, so gradient modes vary with
 * height.
 */
package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_12249;
import net.minecraft.class_238;
import net.minecraft.class_265;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;

import dorneno.ddrx.client.config.ModuleConfig;

/** Draws a block shape's outline with per-vertex colors (varying with height) and optional filled walls. */
@Environment(EnvType.CLIENT)
public final class BlockOverlayGeometry {

    private BlockOverlayGeometry() {
    }

    public static void draw(class_4587 poseStack, class_4597 buffers, class_265 shape, double ox, double oy, double oz, ModuleConfig cfg) {
        float lineWidth = cfg.extraInt("lineWidth", 2);
        class_4588 lines = buffers.method_73477(class_12249.field_64042);
        class_4587.class_4665 pose = poseStack.method_23760();
        shape.method_1104((x1, y1, z1, x2, y2, z2) -> {
            float nx = (float) (x2 - x1);
            float ny = (float) (y2 - y1);
            float nz = (float) (z2 - z1);
            // The length normalizes the edge direction. Degenerate edges are skipped to avoid
            // dividing by near zero.
            float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
            if (len < 1e-05) return;
            // Each end uses its own y as the phase. In GRADIENT mode, an edge from y 0 to y 1
            // fades from the start color to the end color.
            int c1 = BlockOverlayColors.color(cfg, "outline", (float) y1);
            int c2 = BlockOverlayColors.color(cfg, "outline", (float) y2);
            // Both vertices share the unit edge direction as their normal. For example, edge
            // (0,0,0)-(0,1,0) gives normal (0,1,0).
            lines.method_56824(pose, (float) (ox + x1), (float) (oy + y1), (float) (oz + z1)).method_39415(c1).method_60831(pose, nx / len, ny / len, nz / len).method_75298(lineWidth);
            lines.method_56824(pose, (float) (ox + x2), (float) (oy + y2), (float) (oz + z2)).method_39415(c2).method_60831(pose, nx / len, ny / len, nz / len).method_75298(lineWidth);
        });
        if (cfg.extraBoolean("showWalls", false)) {
            class_4588 quads = buffers.method_73477(class_12249.method_76023());
            for (class_238 box : shape.method_1090()) {
                // Boxes are grown slightly so the walls don't z-fight with the block faces
                float minX = (float) box.field_1323 - 0.001F;
                float maxX = (float) box.field_1320 + 0.001F;
                float minY = (float) box.field_1322 - 0.001F;
                float maxY = (float) box.field_1325 + 0.001F;
                float minZ = (float) box.field_1321 - 0.001F;
                float maxZ = (float) box.field_1324 + 0.001F;
                // Corners 0 to 3 lie on minZ and corners 4 to 7 on maxZ.
                float[][] v = {{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}, {minX, maxY, minZ},
                        {minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}};
                // The rows are the minZ, maxZ, minX, maxX, maxY and minY faces, each given as four
                // corner indices.
                int[][] faces = {{0, 3, 2, 1}, {4, 5, 6, 7}, {0, 4, 7, 3}, {1, 2, 6, 5}, {3, 7, 6, 2}, {0, 1, 5, 4}};
                for (int[] face : faces) {
                    for (int index : face) {
                        float[] point = v[index];
                        // The wall color is computed for each vertex from its grown y.
                        quads.method_56824(pose, (float) ox + point[0], (float) oy + point[1], (float) oz + point[2])
                                .method_39415(BlockOverlayColors.color(cfg, "wall", point[1]));
                    }
                }
            }
        }
    }
}
