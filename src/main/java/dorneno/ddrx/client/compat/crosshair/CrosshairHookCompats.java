package dorneno.ddrx.client.compat.crosshair;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves which HUD-crosshair hook this build supports. The custom crosshair
 * depends on the Fabric {@code HudElementRegistry} API; other versions resolve
 * to a no-op.
 */
@Environment(EnvType.CLIENT)
public final class CrosshairHookCompats {

    private static final FeatureRegistry<CrosshairHookCompat> REGISTRY =
            FeatureRegistry.<CrosshairHookCompat>builder("crosshair-hook")
                    .add(
                            VersionRange.atLeast("1.21"),
                            CrosshairHookCompatModern::new,
                            "Modern (HudElementRegistry, 1.21+)")
                    .fallback(CrosshairHookCompatNoop::new)
                    .build();

    private CrosshairHookCompats() {}

    public static CrosshairHookCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
