// Stand-in for Minecraft's Click (class_11909), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A click at ({@code comp_4798}, {@code comp_4799}) in scaled pixels with the button {@code comp_4800}. */
public record class_11909(double comp_4798, double comp_4799, class_11910 comp_4800) {
    /** The button number of this click. */
    public int method_74245() {
        return comp_4800.comp_4801();
    }
}
