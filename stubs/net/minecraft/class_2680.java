// Stand-in for Minecraft's BlockState (class_2680), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A block's state; answers from its block's fields. */
public class class_2680 {
    private final class_2248 block;

    public class_2680(class_2248 block) {
        this.block = block;
    }

    public class_2248 method_26204() {
        return block;
    }

    public boolean method_27852(class_2248 other) {
        return block == other;
    }

    public boolean method_26225() {
        return block.opaque();
    }

    public class_3610 method_26227() {
        return block.fluid();
    }

    public class_3620 method_26205(class_638 world, class_2338 pos) {
        return block.mapColor();
    }

    public boolean isAir() {
        return block.isAir();
    }

    @Override
    public String toString() {
        return "Block{" + block.id() + "}";
    }
}
