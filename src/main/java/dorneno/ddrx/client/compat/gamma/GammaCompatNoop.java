/*
 * Gamma fallback that reports no support, discards every override and always returns null.
 */
package dorneno.ddrx.client.compat.gamma;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GammaCompatNoop implements GammaCompat {
    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void setOverride(Double gamma) {
    }

    @Override
    public Double getOverride() {
        return null;
    }
}
