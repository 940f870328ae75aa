package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.config.ModuleConfig;

/** Per-slot color computation for the block overlay, with mode-based animation. */
@Environment(EnvType.CLIENT)
public final class BlockOverlayColors {

    private BlockOverlayColors() {
    }

    /** Resolves one slot's color from its {@code <slot>} / {@code <slot>_end} / {@code <slot>Mode} settings. */
    public static int color(ModuleConfig c, String slot, float phase) {
        int start = c.textColor(slot, "wall".equals(slot) ? 0x40FFFFFF : 0xFFFFFFFF);
        int end = c.textColor(slot + "_end", start);
        float t = (System.nanoTime() % 20_000_000_000L) / 4_000_000_000f;
        return switch (c.extraString(slot + "Mode", "SOLID")) {
            case "GRADIENT" -> ColorUtil.lerpArgb(start, end, phase);
            case "ANIMATED" -> ColorUtil.lerpArgb(start, end, (float) (0.5 + 0.5 * Math.sin((phase + t) * Math.PI * 2d)));
            case "CHROMA" -> ColorUtil.hsvToArgb((t + phase) % 1f, 0.7f, 1f, (start >>> 24) / 255f);
            default -> start;
        };
    }
}
