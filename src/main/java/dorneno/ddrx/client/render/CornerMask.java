package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Which corners of a panel are rounded. A corner that faces open screen space rounds, while a
 * corner sitting in a screen corner stays flat.
 */
@Environment(EnvType.CLIENT)
public record CornerMask(boolean topLeft, boolean topRight, boolean bottomLeft, boolean bottomRight) {

    public static final CornerMask ALL = new CornerMask(true, true, true, true);

    /**
     * Mask for a panel occupying the screen rect {@code (left, top)-(right, bottom)}. A corner rounds
     * unless it touches the facing screen edge on BOTH axes.
     */
    public static CornerMask forScreenPosition(int left, int top, int right, int bottom, int screenWidth, int screenHeight) {
        return new CornerMask(
                left > 0 || top > 0,
                right < screenWidth || top > 0,
                left > 0 || bottom < screenHeight,
                right < screenWidth || bottom < screenHeight);
    }

    public CornerMask and(CornerMask other) {
        return new CornerMask(topLeft && other.topLeft, topRight && other.topRight,
                bottomLeft && other.bottomLeft, bottomRight && other.bottomRight);
    }

    public CornerMask withTopFlat() {
        return new CornerMask(false, false, bottomLeft, bottomRight);
    }

    public CornerMask withBottomFlat() {
        return new CornerMask(topLeft, topRight, false, false);
    }

    public CornerMask withLeftFlat() {
        return new CornerMask(false, topRight, false, bottomRight);
    }

    public CornerMask withRightFlat() {
        return new CornerMask(topLeft, false, bottomLeft, false);
    }
}
