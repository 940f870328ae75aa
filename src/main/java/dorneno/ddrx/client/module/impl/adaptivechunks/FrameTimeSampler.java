package dorneno.ddrx.client.module.impl.adaptivechunks;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Lightweight rolling frame-time samples.
 *
 * Storage is a fixed-size ring of 4096 entries (~34s at 120 FPS). Stats are
 * computed by default over a 20-second window.
 */
@Environment(EnvType.CLIENT)
public final class FrameTimeSampler {

    /** Ring capacity; a power of two so indices wrap with a mask. */
    private static final int CAPACITY = 4096;

    /** Discard frames outside 0.4ms..400ms as bogus. */
    private static final long MIN_NS = 400_000L;
    private static final long MAX_NS = 400_000_000L;

    /** Default grade window used by {@link #snapshot()}. */
    private static final long WINDOW_MS = 20_000L;

    private static final long[] FRAME_NS = new long[CAPACITY];
    private static final long[] AT_MS = new long[CAPACITY];
    private static volatile boolean enabled;
    private static long lastNano;
    private static int head;
    private static int size;

    private FrameTimeSampler() {
    }

    public static void setEnabled(boolean value) {
        if (enabled == value) {
            return;
        }
        enabled = value;
        if (!value) {
            reset();
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void reset() {
        lastNano = 0L;
        head = 0;
        size = 0;
    }

    /** Drop the next sample so a pause does not read as one giant frame. */
    public static void markGap() {
        lastNano = 0L;
    }

    /** Call once per frame. */
    public static void recordFrame() {
        if (!enabled) {
            return; // no overhead when disabled
        }
        final long now = System.nanoTime();
        final long prev = lastNano;
        lastNano = now;
        if (prev == 0L) {
            return; // need two samples before we have a duration
        }
        final long dt = now - prev;
        if (dt < MIN_NS || dt > MAX_NS) {
            return;
        }
        FRAME_NS[head] = dt;
        AT_MS[head] = System.currentTimeMillis();
        head = (head + 1) & (CAPACITY - 1);
        if (size < CAPACITY) {
            size++;
        }
    }

    /** Computes stats over frames recorded within the given window (at least one second). */
    public static Stats snapshot(long windowMs) {
        final long cutoff = System.currentTimeMillis() - Math.max(1_000L, windowMs);
        final int n = size;
        if (n == 0) {
            return Stats.EMPTY;
        }
        final long[] copy = new long[n];
        int count = 0;
        final int start = (head - n + CAPACITY) & (CAPACITY - 1);
        for (int i = 0; i < n; i++) {
            final int idx = (start + i) & (CAPACITY - 1);
            if (AT_MS[idx] >= cutoff) {
                copy[count++] = FRAME_NS[idx];
            }
        }
        if (count < 30) {
            return Stats.EMPTY; // not enough signal
        }
        Arrays.sort(copy, 0, count);
        long sum = 0L;
        for (int i = 0; i < count; i++) {
            sum += copy[i];
        }
        final long meanNs = sum / count;
        final long medianNs = copy[count / 2];
        final int p99Index = Math.min(count - 1, Math.max(0, (int) Math.ceil(count * 0.99) - 1));
        final long p99Ns = copy[p99Index];
        final double avgFps = meanNs <= 0L ? 0.0 : (1_000_000_000.0 / meanNs);
        final double onePercentFps = p99Ns <= 0L ? 0.0 : (1_000_000_000.0 / p99Ns);
        final long stutterLimit = Math.max((medianNs * 5L) / 2L, 22_000_000L);
        int stutters = 0;
        for (int i = 0; i < count; i++) {
            if (copy[i] >= stutterLimit) {
                stutters++;
            }
        }
        return new Stats(count, avgFps, onePercentFps, (double) stutters / count, meanNs, p99Ns);
    }

    public static Stats snapshot() {
        return snapshot(WINDOW_MS);
    }

    @Environment(EnvType.CLIENT)
    public record Stats(
            int samples,
            double avgFps,
            double onePercentLowFps,
            double stutterRatio,
            long meanFrameNs,
            long p99FrameNs) {

        static final Stats EMPTY = new Stats(0, 0D, 0D, 0D, 0L, 0L);

        public boolean usable() {
            return samples >= 30 && avgFps > 1D;
        }
    }
}
