/*
 * Checks GameVersion parsing and ordering, and the version GameVersionDetector reads from the
 * loader. It also checks how FeatureRegistry picks an implementation by VersionRange: entries are
 * tried in the order added, one whose factory throws is skipped, and the fallback serves when no
 * range holds the version.
 */
package dorneno.ddrx.version;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class VersionTest {
    @Test
    void detectsTheLoadersMinecraftVersion() {
        assertEquals(0, GameVersionDetector.current().compareTo(GameVersion.parse("1.21.10")));
        assertEquals("1.21.10", GameVersionDetector.current().raw());
    }

    @Test
    void comparesNumericallyPerComponent() {
        // Components compare as numbers, so 9 < 10 puts 1.21.9 first, where text order would put
        // it after 1.21.10; a missing component counts as 0.
        assertTrue(GameVersion.parse("1.21.9").compareTo(GameVersion.parse("1.21.10")) < 0);
        assertEquals(0, GameVersion.parse("1.21").compareTo(GameVersion.parse("1.21.0")));
        assertTrue(GameVersion.UNKNOWN.compareTo(GameVersion.parse("1.8.9")) < 0);
        assertEquals(GameVersion.UNKNOWN, GameVersion.parse("not a version"));
    }

    @Test
    void registryPicksFirstMatchingAndSkipsThrowingFactory() {
        FeatureRegistry<String> registry = FeatureRegistry.<String>builder("test")
                .add(VersionRange.atMost("1.20"), () -> "old", "Old")
                .add(VersionRange.atLeast("1.21.2"), () -> { throw new IllegalStateException("boom"); }, "Broken")
                .add(VersionRange.of("1.21", "1.21.10"), () -> "modern", "Modern")
                .add(VersionRange.ALL, () -> "any", "Any")
                .fallback(() -> "noop")
                .build();
        // For 1.21.10, Old's range fails and Broken's holds but its factory throws, so Modern is
        // the first to yield and Any is never used.
        assertEquals("modern", registry.resolve(GameVersion.parse("1.21.10")));
        assertEquals(false, registry.isUsingFallback());
    }

    @Test
    void registryFallsBackWhenNoRangeHoldsTheVersion() {
        FeatureRegistry<String> unknown = FeatureRegistry.<String>builder("unknown")
                .add(VersionRange.atLeast("1.13"), () -> "modern", "Modern")
                .add(VersionRange.of("1.8.9", "1.12.2"), () -> "legacy", "Legacy")
                .fallback(() -> "noop")
                .build();
        assertEquals("noop", unknown.resolve(GameVersion.UNKNOWN));
        FeatureRegistry<String> newer = FeatureRegistry.<String>builder("newer")
                .add(VersionRange.exactly("1.21.11"), () -> "next", "Next")
                .fallback(() -> "noop")
                .build();
        // The running version is 1.21.10, so exactly 1.21.11 fails and the fallback answers.
        assertEquals("noop", newer.resolve(GameVersionDetector.current()));
        assertTrue(newer.isUsingFallback());
    }
}
