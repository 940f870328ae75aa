/*
 * Chooses the status-effects hook for the detected game version. Versions matched by
 * atLeast("1.21") get the HudElementRegistry hook, and all others get the no-op fallback. With the
 * modern hook, isSupported stays false until install has been called.
 */
package dorneno.ddrx.client.compat.statuseffects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Loads the status-effects HUD hook matching the running Minecraft version. */
@Environment(EnvType.CLIENT)
public final class StatusEffectsHookCompats {

    private static final FeatureRegistry<StatusEffectsHookCompat> REGISTRY =
            FeatureRegistry.<StatusEffectsHookCompat>builder("status-effects-hook")
                    .add(VersionRange.atLeast("1.21"), StatusEffectsHookCompatModern::new,
                            "Modern (HudElementRegistry, 1.21+)")
                    .fallback(StatusEffectsHookCompatNoop::new)
                    .build();

    private StatusEffectsHookCompats() {}

    /**
     * Each call resolves the registry against the current game version as reported by the
     * detector.
     */
    public static StatusEffectsHookCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
