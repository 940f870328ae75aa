// Stand-in for Blaze3D's Std140SizeCalculator, not the game: sums std140-aligned sizes.
package com.mojang.blaze3d.buffers;

public final class Std140SizeCalculator {
    private int size;

    public Std140SizeCalculator align(int alignment) {
        size = (size + alignment - 1) / alignment * alignment;
        return this;
    }

    public Std140SizeCalculator putFloat() {
        align(4);
        size += 4;
        return this;
    }

    public Std140SizeCalculator putVec2() {
        align(8);
        size += 8;
        return this;
    }

    public Std140SizeCalculator putVec3() {
        align(16);
        size += 12;
        return this;
    }

    public Std140SizeCalculator putVec4() {
        align(16);
        size += 16;
        return this;
    }

    public int get() {
        return size;
    }
}
