package dorneno.ddrx.client.compat.gamma;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public interface GammaCompat {
    boolean isSupported();

    /**
     * Sets or clears the gamma override. {@code null} clears it.
     */
    void setOverride(Double gamma);

    Double getOverride();
}
