package dorneno.ddrx.client.compat.renderdistance;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Render-distance read/write interface used by Adaptive Chunks. The modern Minecraft
 * implementation reaches the vanilla render-distance option through the
 * {@code Options.renderDistance()} {@code OptionInstance}; unsupported versions use the no-op
 * fallback so the client keeps loading.
 */
@Environment(EnvType.CLIENT)
public interface RenderDistanceCompat {

    /**
     * @return whether this implementation can actually read/write the vanilla render-distance option on
     * the installed game version. {@code false} for the missing-API no-op fallback.
     */
    boolean isSupported();

    /**
     * @return the vanilla render-distance option value (chunks), or 0 when unsupported.
     */
    int getRenderDistance();

    /**
     * @return the render distance actually in effect (chunks), or 0 when unsupported.
     */
    int getEffectiveRenderDistance();

    /**
     * @return the vanilla render-distance option minimum (chunks).
     */
    int vanillaMin();

    /**
     * @return the vanilla render-distance option maximum (chunks) for this game version / memory.
     */
    int vanillaMax();

    /**
     * Writes a new render distance; implementations may clamp it to {@code [vanillaMin, vanillaMax]}.
     *
     * @param chunks desired render distance in chunks
     */
    void setRenderDistance(int chunks);
}
