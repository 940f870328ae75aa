// Stand-in for Minecraft's Biome (class_1959), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A biome's grass, foliage and water colours, 0xRRGGBB. */
public class class_1959 {
    private final int grassColor;
    private final int foliageColor;
    private final int waterColor;

    public class_1959(int grassColor, int foliageColor, int waterColor) {
        this.grassColor = grassColor;
        this.foliageColor = foliageColor;
        this.waterColor = waterColor;
    }

    public int grassColor() {
        return grassColor;
    }

    public int foliageColor() {
        return foliageColor;
    }

    public int waterColor() {
        return waterColor;
    }
}
