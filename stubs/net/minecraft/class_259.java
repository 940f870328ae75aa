// Stand-in for Minecraft's VoxelShapes (class_259), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

public final class class_259 {
    private class_259() {
    }

    /** Receives one edge (or box) of a shape: its two corner points. */
    @FunctionalInterface
    public interface class_260 {
        void consume(double x1, double y1, double z1, double x2, double y2, double z2);
    }
}
