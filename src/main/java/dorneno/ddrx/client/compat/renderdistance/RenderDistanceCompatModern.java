/*
 * Reads and writes the render distance in chunks through the class_7172 option on the client
 * options. Written values are kept inside a vanilla range whose upper bound depends on the JVM's
 * maximum heap.
 */
package dorneno.ddrx.client.compat.renderdistance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_315;
import net.minecraft.class_7172;

/**
 * Modern implementation reading/writing
 * {@code Options.renderDistance()} {@code OptionInstance} directly.
 */
@Environment(EnvType.CLIENT)
public final class RenderDistanceCompatModern implements RenderDistanceCompat {

    public RenderDistanceCompatModern() {
        class_315 options = class_310.method_1551().field_1690;
        // A missing options object or option is reported here, at construction, rather than on
        // first use.
        if (options == null || options.method_42503() == null) {
            throw new IllegalStateException("Options.renderDistance() is not available");
        }

        // Probe the getters so an unusable option fails here rather than later.
        options.method_42503().method_41753();
        options.method_38521();
    }

    @Override
    public boolean isSupported() {
        return class_310.method_1551().field_1690 != null;
    }

    @Override
    public int getRenderDistance() {
        Integer v = option().method_41753();
        // A null option value falls back to 12 chunks.
        return v == null ? 12 : v;
    }

    @Override
    public int getEffectiveRenderDistance() {
        return class_310.method_1551().field_1690.method_38521();
    }

    @Override
    public int vanillaMin() {
        return 2;
    }

    @Override
    public int vanillaMax() {
        // 32 chunks with at least ~1 GB max heap, otherwise 16.
        return Runtime.getRuntime().maxMemory() >= 1_000_000_000L ? 32 : 16;
    }

    @Override
    public void setRenderDistance(int chunks) {
        // Clamps into the range vanillaMin to vanillaMax. With a cap of 16, a request of 40
        // becomes 16 and a request of 0 becomes 2.
        int clamped = Math.max(vanillaMin(), Math.min(vanillaMax(), chunks));
        class_7172<Integer> opt = option();
        // Skips the write when the option already holds the clamped value.
        if (opt.method_41753() == clamped) {
            return;
        }
        opt.method_41748(clamped);
    }

    private static class_7172<Integer> option() {
        return class_310.method_1551().field_1690.method_42503();
    }
}
