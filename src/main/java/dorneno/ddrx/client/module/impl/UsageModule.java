/*
 * Samples heap use, process CPU load and, optionally, GPU use into cached label strings, then
 * draws them as a stacked list of text lines. tick refreshes the cache at most once per second,
 * while measure and render only read it. Both go through lines(), so the size reported to the
 * layout always matches what is drawn, at 11 pixels per line.
 */
package dorneno.ddrx.client.module.impl;

import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.render.GpuUsageSampler;
import dorneno.ddrx.client.render.OverlayText;

/**
 * System resource usage: JVM heap, process CPU from the platform MXBean, and
 * an optional NVIDIA-only GPU utilisation counter. Other GPUs report
 * unavailable.
 */
@Environment(EnvType.CLIENT)
public final class UsageModule extends OverlayModule {

    /**
     * Placeholder text shown until the first sample; tick overwrites these fields, and lines()
     * reads them every frame.
     */
    private String memory = "Memory --";
    private String cpu = "CPU --";
    /**
     * Deadline in System.nanoTime units; tick compares against it, never against wall-clock time.
     */
    private long nextSample;

    public UsageModule() {
        super("usage");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43470("Usage");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43470("Minecraft heap and process CPU. Optional NVIDIA driver utilization counter; other GPUs report unavailable.");
    }

    @Override
    public void tick() {
        // Sample at most once per second.
        if (!config().enabled || System.nanoTime() < nextSample) return;
        // The next deadline is set before any sampling, so a slow sample cannot trigger a second
        // one in the same second.
        nextSample = System.nanoTime() + 1_000_000_000L;
        // The GPU toggle also gates the sampler call, so hiding the GPU line skips the driver
        // query entirely.
        if (config().extraBoolean("gpu", true)) GpuUsageSampler.sample();
        Runtime runtime = Runtime.getRuntime();
        // Used heap is allocated minus free; with 2048 MB allocated and 512 MB free, the line
        // reads 1536 MB against the max heap (1048576 bytes = 1 MB).
        long used = runtime.totalMemory() - runtime.freeMemory();
        memory = String.format("Memory %d / %d MB", used / 1048576L, runtime.maxMemory() / 1048576L);
        OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
        // Process CPU load is a 0–1 fraction, or negative when unavailable; without the extended
        // bean, -1 forces "CPU --". A load of 0.42 becomes "CPU 42%".
        double load = os instanceof com.sun.management.OperatingSystemMXBean ext ? ext.getProcessCpuLoad() : -1;
        cpu = load < 0 ? "CPU --" : String.format(Locale.ROOT, "CPU %.0f%%", load * 100);
    }

    /**
     * Fixed order of memory, then CPU, then GPU; each toggle defaults to on, and a disabled entry
     * leaves no blank row.
     */
    private List<String> lines(ModuleConfig cfg) {
        ArrayList<String> lines = new ArrayList<>();
        if (cfg.extraBoolean("memory", true)) lines.add(memory);
        if (cfg.extraBoolean("cpu", true)) lines.add(cpu);
        if (cfg.extraBoolean("gpu", true)) lines.add(GpuUsageSampler.label());
        return lines;
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        List<String> list = lines(cfg);
        // Width is the widest line and height is 11 per line; with every toggle off, the size is 0
        // by 0.
        return new ModuleSize(list.stream().mapToInt(font::method_1727).max().orElse(0), list.size() * 11);
    }

    @Override
    public void render(class_332 g, class_327 font, int x, int y, ModuleConfig cfg) {
        for (String line : lines(cfg)) {
            OverlayText.draw(g, font, line, x, y, 0xFFE0EAF4, cfg);
            // This step must equal the 11 used in measure, or the text overflows its reserved box.
            y += 11;
        }
    }

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The keys must match those read in lines() for the toggles to take effect.
        ModuleSettings.toggle(host, cfg, "memory", "Memory", true);
        ModuleSettings.toggle(host, cfg, "cpu", "CPU", true);
        ModuleSettings.toggle(host, cfg, "gpu", "GPU", true);
    }
}
