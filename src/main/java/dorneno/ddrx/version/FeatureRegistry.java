package dorneno.ddrx.version;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Supplier;

import dorneno.ddrx.DorneNo;

/**
 * Registry that picks the right adapter implementation for a given
 * game version, and always has a working fallback.
 *
 * <p>Example:
 * <pre>{@code
 * public static final FeatureRegistry<BlockApi> BLOCKS = FeatureRegistry.builder("blocks")
 *     .add(VersionRange.of("1.16.5", "1.18.2"), Blocks2014::new, "Blocks2014")
 *     .add(VersionRange.atMost("1.15.2"),       Blocks115::new, "Blocks115")
 *     .fallback(NoOpBlocks::new)
 *     .build();
 *
 * // later, anywhere:
 * BlockApi api = BLOCKS.resolve(GameVersionDetector.current());
 * }</pre>
 *
 * <p>Resolution tries candidates in registration order and skips any whose
 * range does not contain the given game version. If a candidate's factory
 * throws, resolution moves on to the next one, so a crash in one adapter
 * does not stop the remaining candidates from being tried.
 *
 * @param <T> the interface the feature is defined in terms of.
 */
public final class FeatureRegistry<T> {

    private final String featureName;
    private final List<Candidate<T>> candidates;
    private final Supplier<T> fallback;

    /** Cached after the first successful resolution. */
    private volatile T resolved;
    private volatile boolean resolvedIsFallback;

    private FeatureRegistry(String featureName, List<Candidate<T>> candidates, Supplier<T> fallback) {
        this.featureName = featureName;
        this.candidates = candidates;
        this.fallback = fallback;
    }

    public static <T> Builder<T> builder(String featureName) {
        return new Builder<>(featureName);
    }

    /**
     * Resolves (and caches) the adapter for the given game version.
     *
     * <p>Thread-safe. The first failing candidate never poisons the call:
     * it is logged and skipped, and the next compatible one is tried.
     */
    public T resolve(GameVersion version) {
        T cached = resolved;
        if (cached != null) {
            return cached;
        }
        synchronized (this) {
            if (resolved != null) {
                return resolved;
            }
            for (Candidate<T> candidate : candidates) {
                if (!candidate.range().contains(version)) {
                    continue;
                }
                try {
                    T instance = candidate.factory().get();
                    if (instance == null) {
                        continue; // factory opted out at runtime
                    }
                    DorneNo.LOGGER.info(
                        "[DorneNo] Feature '{}': using adapter '{}' (range {}) for game version {}",
                        featureName, candidate.description(), candidate.range().describe(), version);
                    resolvedIsFallback = false;
                    resolved = instance;
                    return instance;
                } catch (Exception | LinkageError t) {
                    DorneNo.LOGGER.warn(
                        "[DorneNo] Feature '{}': adapter '{}' (range {}) failed to initialize for game version {}, trying next candidate. Cause: {}",
                        featureName, candidate.description(), candidate.range().describe(), version, String.valueOf(t));
                }
            }
            DorneNo.LOGGER.warn(
                "[DorneNo] Feature '{}': no compatible adapter found for game version {}, using fallback.",
                featureName, version);
            T fallbackInstance;
            try {
                fallbackInstance = fallback.get();
            } catch (Exception | LinkageError t) {
                // Even the fallback blew up - this is a programming error in
                // the fallback itself. Surface it loudly.
                throw new IllegalStateException(
                    "[DorneNo] Fallback for feature '" + featureName + "' threw an exception - fallbacks must never fail", t);
            }
            resolvedIsFallback = true;
            resolved = Objects.requireNonNull(fallbackInstance);
            return fallbackInstance;
        }
    }

    /** True if the resolution fell back to the fallback implementation. */
    public boolean isUsingFallback() {
        resolve(GameVersionDetector.current());
        return resolvedIsFallback;
    }

    private record Candidate<T>(VersionRange range, Supplier<T> factory, String description) {}

    public static final class Builder<T> {
        private final String featureName;
        private final List<Candidate<T>> candidates = new ArrayList<>();
        private Supplier<T> fallback;

        private Builder(String featureName) {
            this.featureName = featureName;
        }

        /**
         * Registers an adapter for a range of game versions.
         *
         * @param range       inclusive range of supported game versions.
         * @param factory     creates the adapter. Only called when this
         *                    candidate is actually the best match.
         * @param description short human label used in logs.
         */
        public Builder<T> add(VersionRange range, Supplier<T> factory, String description) {
            candidates.add(new Candidate<>(range, factory, description));
            return this;
        }

        public Builder<T> add(VersionRange range, Supplier<T> factory) {
            return add(range, factory, factory.getClass().getSimpleName());
        }

        /**
         * The implementation used when no candidate matches (or when every
         * matching candidate fails). Must be safe to construct on any
         * version - it is the last line of defense.
         */
        public Builder<T> fallback(Supplier<T> fallback) {
            this.fallback = fallback;
            return this;
        }

        public FeatureRegistry<T> build() {
            if (fallback == null) {
                throw new IllegalStateException("FeatureRegistry '" + featureName + "' has no fallback registered");
            }
            return new FeatureRegistry<>(featureName, candidates, fallback);
        }
    }
}
