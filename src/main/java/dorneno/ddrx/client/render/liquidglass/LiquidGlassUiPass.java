package dorneno.ddrx.client.render.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Tracks the current phase of the liquid-glass UI pass.
 * <ul>
 *   <li>{@link Phase#REGISTER}: glass elements are being registered.</li>
 *   <li>{@link Phase#DRAW}: glass elements are being drawn.</li>
 * </ul>
 * At {@link Phase#OFF} the pass is inactive.
 */
@Environment(EnvType.CLIENT)
public final class LiquidGlassUiPass {

    @Environment(EnvType.CLIENT)
    public enum Phase {
        /** Inactive. */
        OFF,
        /** Phase 1: register glass elements. */
        REGISTER,
        /** Phase 2: draw glass elements. */
        DRAW,
    }

    private static Phase phase = Phase.OFF;

    private LiquidGlassUiPass() { }

    /** The current phase. */
    public static Phase phase() {
        return phase;
    }

    public static boolean isRegister() {
        return phase == Phase.REGISTER;
    }

    public static boolean isDraw() {
        return phase == Phase.DRAW;
    }

    /** Set the current phase. */
    public static void set(Phase next) {
        phase = next;
    }

    /** Reset to {@link Phase#OFF}. */
    public static void off() {
        phase = Phase.OFF;
    }
}
