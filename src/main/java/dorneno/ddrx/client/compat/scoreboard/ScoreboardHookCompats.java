package dorneno.ddrx.client.compat.scoreboard;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/**
 * Resolves the correct {@link ScoreboardHookCompat} for the current game version.
 * Unsupported versions fall back to the no-op, which logs a warning on first use.
 */
@Environment(EnvType.CLIENT)
public final class ScoreboardHookCompats {

    private static final FeatureRegistry<ScoreboardHookCompat> REGISTRY =
            FeatureRegistry.<ScoreboardHookCompat>builder("scoreboard-hook")
                    .add(VersionRange.atLeast("1.21"), ScoreboardHookCompatModern::new,
                            "Modern (HudElementRegistry, 1.21+)")
                    .fallback(ScoreboardHookCompatNoop::new)
                    .build();

    private ScoreboardHookCompats() {
    }

    public static ScoreboardHookCompat get() {
        return REGISTRY.resolve(GameVersionDetector.current());
    }
}
