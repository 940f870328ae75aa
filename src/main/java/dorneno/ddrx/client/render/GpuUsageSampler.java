/*
 * Samples GPU utilisation through the NVML native library via JNA on one daemon worker thread and
 * exposes the latest result as a text label. sample() queues at most one task at a time; on first
 * use that task loads NVML, initialises it and picks device index 0, then reads utilisation into
 * label and stamps sampledAt. Any failure marks the sampler permanently unavailable, after which
 * sample() does nothing and label() keeps the unavailable text.
 */
package dorneno.ddrx.client.render;

import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;
import com.sun.jna.ptr.PointerByReference;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Reads NVIDIA GPU utilisation through NVML on a background thread. */
@Environment(EnvType.CLIENT)
public final class GpuUsageSampler {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "DorneNo GPU metrics");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Set while a task is queued or running and cleared in the task's finally, so the next
     * sample() can queue again.
     */
    private static final AtomicBoolean busy = new AtomicBoolean();
    private static volatile String label = "GPU --";
    private static volatile long sampledAt;
    /**
     * nvml and device are read and written only inside tasks run on WORKER's single thread.
     */
    private static Nvml nvml;
    private static Pointer device;
    private static volatile boolean unavailable;

    private GpuUsageSampler() {
    }

    public static String label() {
        // A sampledAt of zero means no sample has succeeded yet, so the initial text is returned;
        // once more than five seconds pass without a fresh sample, the stale text is shown
        // instead.
        if (!unavailable && sampledAt != 0L
                && System.nanoTime() - sampledAt > 5_000_000_000L) {
            return "GPU -- (stale)";
        }
        return label;
    }

    public static void sample() {
        // Calls made while a task is pending are dropped, not queued.
        if (unavailable || !busy.compareAndSet(false, true)) return;
        WORKER.execute(() -> {
            try {
                if (nvml == null) {
                    // Picks the library name from os.name: any name containing win loads nvml,
                    // anything else nvidia-ml.
                    String library = System.getProperty("os.name", "").toLowerCase(Locale.ROOT)
                            .contains("win") ? "nvml" : "nvidia-ml";
                    nvml = Native.load(library, Nvml.class);
                    // Every nonzero NVML status is turned into an exception, which the catch below
                    // maps to the unavailable state.
                    if (nvml.nvmlInit_v2() != 0) throw new IllegalStateException("NVML initialization unavailable");
                    PointerByReference selected = new PointerByReference();
                    if (nvml.nvmlDeviceGetHandleByIndex_v2(0, selected) != 0) {
                        throw new IllegalStateException("NVIDIA counter unavailable");
                    }
                    device = selected.getValue();
                }
                Utilization utilization = new Utilization();
                if (nvml.nvmlDeviceGetUtilizationRates(device, utilization) != 0) {
                    throw new IllegalStateException("GPU counter unsupported");
                }
                // Clamps the reported value into 0 to 100 before building the label.
                label = "GPU (NVIDIA) " + Math.clamp(utilization.gpu, 0, 100) + "%";
                sampledAt = System.nanoTime();
            } catch (RuntimeException | LinkageError ignored) {
                unavailable = true;
                label = "GPU -- (unavailable)";
            } finally {
                busy.set(false);
            }
        });
    }

    @Environment(EnvType.CLIENT)
    public interface Nvml extends Library {
        int nvmlInit_v2();
        int nvmlDeviceGetHandleByIndex_v2(int index, PointerByReference device);
        int nvmlDeviceGetUtilizationRates(Pointer device, Utilization utilization);
    }

    /**
     * JNA lays out fields in this declared order, which must match the native structure: gpu
     * first, then memory.
     */
    @Structure.FieldOrder({"gpu", "memory"})
    @Environment(EnvType.CLIENT)
    public static class Utilization extends Structure {
        public int gpu;
        public int memory;
    }

}
