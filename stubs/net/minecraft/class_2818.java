// Stand-in for Minecraft's WorldChunk (class_2818), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A 16-wide column of sections from the world's bottom to its top. */
public class class_2818 {
    private final class_638 world;
    private final class_1923 pos;
    private final class_2826[] sections;

    public class_2818(class_638 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
        this.sections = new class_2826[world.sectionCount()];
        for (int i = 0; i < sections.length; i++) {
            sections[i] = new class_2826(class_2246.AIR.method_9564());
        }
    }

    public class_2826[] method_12006() {
        return sections;
    }

    /** Replaces the section at {@code index} (0 = the world's bottom section). */
    public void setSection(int index, class_2826 section) {
        sections[index] = section;
    }

    public class_1923 method_12004() {
        return pos;
    }

    public class_2680 method_8320(class_2338 at) {
        int y = at.method_10264();
        if (world.method_31601(y)) {
            return class_2246.AIR.method_9564();
        }
        return sections[world.method_31602(y)].method_12254(at.method_10263(), y, at.method_10260());
    }

    public void setBlockState(class_2338 at, class_2680 state) {
        int y = at.method_10264();
        if (!world.method_31601(y)) {
            sections[world.method_31602(y)].setBlockState(at.method_10263(), y, at.method_10260(), state);
        }
    }

    /** Y of the highest block in the column that the height map counts; one below the bottom if none. */
    public int method_12005(class_2902.class_2903 type, int localX, int localZ) {
        for (int i = sections.length - 1; i >= 0; i--) {
            class_2826 section = sections[i];
            if (section.method_38292()) {
                continue;
            }
            for (int ly = 15; ly >= 0; ly--) {
                if (type.counts(section.method_12254(localX, ly, localZ))) {
                    return (world.method_31604(i) << 4) + ly;
                }
            }
        }
        return world.method_31607() - 1;
    }
}
