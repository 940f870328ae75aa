/*
 * A static running total is fed by add and drained by consumeVertical, and every caller shares it.
 */
package dorneno.ddrx.client.input;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Accumulates vertical scroll input until it is consumed.
 */
@Environment(EnvType.CLIENT)
public final class ScrollInput {
    private static double accumulated;

    private ScrollInput() {
    }

    public static void add(double vertical) {
        accumulated += vertical;
    }

    public static double consumeVertical() {
        double value = accumulated;
        // Zeroing here returns each amount once: adds of 1.5 and -0.5 give 1.0, then 0.0.
        accumulated = 0.0d;
        return value;
    }
}
