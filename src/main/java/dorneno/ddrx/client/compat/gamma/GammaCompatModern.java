/*
 * Gamma adapter whose support depends entirely on mixinApplied, a public flag this class never
 * sets. It holds a nullable override, and both fields are volatile so that a write on one thread
 * is seen by readers on another.
 */
package dorneno.ddrx.client.compat.gamma;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class GammaCompatModern implements GammaCompat {
    public static volatile boolean mixinApplied;
    private volatile Double override;

    @Override
    public boolean isSupported() {
        return mixinApplied;
    }

    @Override
    public void setOverride(Double gamma) {
        this.override = gamma;
    }

    @Override
    public Double getOverride() {
        return this.override;
    }
}
