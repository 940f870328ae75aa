// Stand-in for Minecraft's VoxelShape (class_265), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.List;

/** A shape made of boxes. */
public class class_265 {
    private final List<class_238> boxes;

    public class_265(class_238... boxes) {
        this.boxes = List.of(boxes);
    }

    public class_265(List<class_238> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    /** Calls {@code consumer} with the 12 edges of each box. */
    public void method_1104(class_259.class_260 consumer) {
        for (class_238 b : boxes) {
            double[] xs = {b.field_1323, b.field_1320};
            double[] ys = {b.field_1322, b.field_1325};
            double[] zs = {b.field_1321, b.field_1324};
            for (double y : ys) {
                for (double z : zs) {
                    consumer.consume(xs[0], y, z, xs[1], y, z);
                }
            }
            for (double x : xs) {
                for (double z : zs) {
                    consumer.consume(x, ys[0], z, x, ys[1], z);
                }
            }
            for (double x : xs) {
                for (double y : ys) {
                    consumer.consume(x, y, zs[0], x, y, zs[1]);
                }
            }
        }
    }

    public List<class_238> method_1090() {
        return boxes;
    }

    public boolean method_1110() {
        return boxes.isEmpty();
    }
}
