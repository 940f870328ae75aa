/*
 * Chooses the gamma adapter from the "fullbright-gamma" registry: 1.16 and later get
 * GammaCompatModern, and every other version gets GammaCompatNoop. A 1.16+ game can therefore
 * still report no support while GammaCompatModern.mixinApplied is false.
 */
package dorneno.ddrx.client.compat.gamma;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

@Environment(EnvType.CLIENT)
public final class GammaCompats {
    private static final FeatureRegistry<GammaCompat> REGISTRY = FeatureRegistry.<GammaCompat>builder(
                    "fullbright-gamma")
            .add(VersionRange.atLeast("1.16"), GammaCompatModern::new,
                    "Modern (LightTexture BrightnessFactor override)")
            .fallback(GammaCompatNoop::new)
            .build();

    private GammaCompats() {
    }

    public static GammaCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
