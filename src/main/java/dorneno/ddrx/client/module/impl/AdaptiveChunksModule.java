/*
 * Tunes a soft view-distance target between the configured minimum and maximum chunk counts, using
 * frame-time statistics, and draws nothing on the HUD. Each tick() call decides whether the module
 * is active. When it is not, the session is reset. When it is, the bounds are pushed to
 * AdaptiveViewDistance and, on the first active tick, the target is seeded. Played ticks then pass
 * through a settle phase, a warmup and a measurement window before evaluate() compares a
 * FrameTimeSampler snapshot with the FPS target, the 1% low floor, the tolerance band and the
 * stutter ratio. A change moves the target down by one or two, or up by one. buildExtraSettings()
 * exposes the same config keys that the accessors read.
 */
package dorneno.ddrx.client.module.impl;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_370;
import net.minecraft.class_7919;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompat;
import dorneno.ddrx.client.compat.renderdistance.RenderDistanceCompats;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleAvailability;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.module.impl.adaptivechunks.AdaptiveViewDistance;
import dorneno.ddrx.client.module.impl.adaptivechunks.FrameTimeSampler;
import dorneno.ddrx.client.ui.widget.GlassSlider;

@Environment(EnvType.CLIENT)
public final class AdaptiveChunksModule extends OverlayModule {

    /**
     * Defaults for the config extras. The minimum and maximum can be set in either order, because
     * minChunks() and maxChunks() sort them.
     */
    public static final String ID = "adaptive_chunks";
    public static final int DEFAULT_MIN_CHUNKS = 4;
    public static final int DEFAULT_MAX_CHUNKS = 16;
    public static final int DEFAULT_TARGET_FPS = 120;
    public static final int DEFAULT_ONE_PERCENT = 80;
    public static final int DEFAULT_TOLERANCE = 15;

    /**
     * Every *_TICKS value counts tick() calls. The window, warmup, settle and hold counters change
     * only on ticks that reach their step.
     */
    private static final int WINDOW_TICKS = 400;
    private static final int SETTLE_TICKS = 240;
    private static final int WARMUP_TICKS = 160;
    private static final int TOAST_COOLDOWN_TICKS = 3600;
    private static final int INCREASE_HOLD_TICKS = 400;
    /**
     * A stutter ratio at or above the soft value marks a window as too low and blocks increases.
     * At or above the hard value, the decrease step becomes MAX_STEP.
     */
    private static final double STUTTER_SOFT = 0.06;
    private static final double STUTTER_HARD = 0.14;
    private static final int MAX_STEP = 2;

    /**
     * One shared id is passed to every floor toast that this module shows.
     */
    private static final class_370.class_9037 TOAST_ID = new class_370.class_9037(10_000L);

    private int windowTicks;
    private int settleTicks;
    private int warmupTicks;
    private int toastCooldown;
    private int increaseHoldTicks;
    /**
     * These start at -1, which never equals a real target. effectiveTargetFps() returns at least
     * 1, so the first floor toast is never suppressed.
     */
    private int lastToastMin = -1;
    private int lastToastTarget = -1;
    /**
     * True from the first active tick until resetSession(); it gates the one-time capture and
     * seeding of the target.
     */
    private boolean sessionStarted;

    public AdaptiveChunksModule() {
        super(ID);
    }

    @Override
    public boolean isHudElement() {
        return false;
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module." + ID + ".name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module." + ID + ".description");
    }

    @Override
    public ModuleAvailability availability() {
        // Available only when the render-distance compat layer reports support and is not its
        // fallback implementation.
        if (RenderDistanceCompats.get().isSupported() && !RenderDistanceCompats.isUsingFallback()) {
            return ModuleAvailability.AVAILABLE;
        }
        return ModuleAvailability.unavailable(class_2561.method_43471("dorneno.module.unavailable.version"));
    }

    @Override
    public ModuleSize measure(class_327 font, ModuleConfig cfg) {
        // Zero size and the empty render() below keep this non-HUD module from taking up overlay
        // space.
        return new ModuleSize(0, 0);
    }

    @Override
    public void render(class_332 gfx, class_327 font, int x, int y, ModuleConfig cfg) {
    }

    @Override
    public void tick() {
        class_310 mc = class_310.method_1551();
        ModuleConfig cfg = config();
        // inWorld needs both field_1687 and field_1724 to be non-null. playing also needs
        // field_1755 and method_18506() to be null.
        boolean inWorld = mc.field_1687 != null && mc.field_1724 != null;
        boolean playing = inWorld && mc.field_1755 == null && mc.method_18506() == null;
        boolean active = cfg.enabled && availability().isAvailable() && inWorld;
        // The sampler collects frames only while the module is active and playing, so menu frames
        // never enter a window.
        FrameTimeSampler.setEnabled(active && playing);

        // The toast cooldown runs down on every tick, including inactive ones, because this comes
        // before the early return.
        if (toastCooldown > 0) {
            toastCooldown--;
        }

        if (!active) {
            resetSession();
            return;
        }

        RenderDistanceCompat rd = RenderDistanceCompats.get();
        int min = minChunks(cfg, rd);
        int max = maxChunks(cfg, rd);
        int vanilla = rd.getRenderDistance();

        // Bounds are pushed on every active tick, so a slider change takes effect without
        // restarting the session.
        AdaptiveViewDistance.syncBounds(min, max, vanilla);
        AdaptiveViewDistance.setActive(true);

        if (!sessionStarted) {
            AdaptiveViewDistance.captureLoadedDistance(vanilla);
            // Seeds the target from the current render distance, clamped into [min, ceiling]. For
            // example, vanilla 12, min 4 and ceiling 10 give 10, while vanilla 2 with min 4 gives
            // 4.
            AdaptiveViewDistance.setTarget(clamp(vanilla, min, AdaptiveViewDistance.ceiling()));
            sessionStarted = true;
            warmupTicks = 0;
        }

        // A gap mark and a window reset keep paused or menu time out of the next evaluation.
        // Warmup progress is kept.
        if (!playing) {
            FrameTimeSampler.markGap();
            windowTicks = 0;
            return;
        }

        // settleTicks only counts down here, so a pending settle also outlasts the time
        // AdaptiveViewDistance reports itself settling.
        if (AdaptiveViewDistance.settling() || settleTicks > 0) {
            if (settleTicks > 0) {
                settleTicks--;
            }
            return;
        }

        // Warmup runs once per session, after the first settle and before any window counts.
        if (warmupTicks < WARMUP_TICKS) {
            warmupTicks++;
            return;
        }

        // The increase hold drains only on measuring ticks, so pauses and settle phases extend it.
        if (increaseHoldTicks > 0) {
            increaseHoldTicks--;
        }

        windowTicks++;
        if (windowTicks < WINDOW_TICKS) {
            return;
        }
        // The window restarts before the usability check, so an unusable snapshot costs a full
        // window before the next attempt.
        windowTicks = 0;

        FrameTimeSampler.Stats stats = FrameTimeSampler.snapshot();
        if (!stats.usable()) {
            return;
        }

        evaluate(mc, cfg, rd, stats, min, max);
    }

    private void evaluate(class_310 mc, ModuleConfig cfg, RenderDistanceCompat rd, FrameTimeSampler.Stats stats,
                          int min, int max) {
        int target = effectiveTargetFps(mc, cfg);
        int floor = onePercentFloor(cfg);
        int band = tolerance(cfg);
        int current = AdaptiveViewDistance.target();
        int workingMax = AdaptiveViewDistance.ceiling();

        // Example with target 120 and band 15: the window is too low if avg < 105, the 1% low <
        // floor, or stutters ≥ 0.06. It is too high only if avg > 135, the 1% low > floor + 15 and
        // stutters < 0.06. Anything between changes nothing.
        boolean tooLowAvg = stats.avgFps() < target - band;
        boolean tooLow1p = stats.onePercentLowFps() < floor;
        boolean tooManyStutters = stats.stutterRatio() >= STUTTER_SOFT;
        boolean tooLow = tooLowAvg || tooLow1p || tooManyStutters;
        boolean tooHighAvg = stats.avgFps() > target + band;
        boolean onePercentHeadroom = stats.onePercentLowFps() > floor + band;
        boolean tooHigh = tooHighAvg && onePercentHeadroom && stats.stutterRatio() < STUTTER_SOFT;

        DorneNo.LOGGER.info("[AdaptiveChunks] avg={}.{} 1%={}.{} stutters={}% rd={}/{} target={}±{} floor={}",
                (int) stats.avgFps(), fraction(stats.avgFps()),
                (int) stats.onePercentLowFps(), fraction(stats.onePercentLowFps()),
                (int) Math.round(stats.stutterRatio() * 100),
                current, vanillaCeiling(rd), target, band, floor);

        if (tooLow) {
            // Already at the minimum, a too-low window can only raise the floor toast.
            if (current <= min) {
                showFloorToast(mc, cfg, min, target);
                return;
            }
            // The step is 2 when avg falls below target − 2·band (90 in the example above) or
            // stutters reach the hard level. From current 10 with min 4 that gives 8, and from 5
            // it stops at 4.
            int step = (stats.avgFps() < target - band * 2 || stats.stutterRatio() >= STUTTER_HARD) ? MAX_STEP : 1;
            int next = Math.max(min, current - step);
            if (next == current) {
                return;
            }
            // The reason shown prefers 1% lows, then stutters, then average FPS.
            applySoftDistance(next, tooLow1p ? "1% lows" : tooManyStutters ? "micro-stutters" : "avg fps");
            // The hold is set even if setTarget() rejected the value. It blocks any increase for
            // the next 400 measuring ticks.
            increaseHoldTicks = INCREASE_HOLD_TICKS;
            return;
        }

        // Increases move by a single chunk and never past the working ceiling.
        if (tooHigh && increaseHoldTicks == 0 && current < workingMax) {
            applySoftDistance(current + 1, "headroom");
        }
    }

    private void applySoftDistance(int chunks, String reason) {
        int before = AdaptiveViewDistance.target();
        // A rejected target leaves the counters and sampler untouched, so measuring simply
        // continues.
        if (!AdaptiveViewDistance.setTarget(chunks)) {
            return;
        }
        // After a change, the settle wait, the window reset and the gap mark keep frames from the
        // old distance out of the next window.
        settleTicks = SETTLE_TICKS;
        windowTicks = 0;
        FrameTimeSampler.markGap();
        DiagnosticsLog.note("Adaptive Chunks: " + before + " → " + chunks + " (" + reason + ", soft)");
        DorneNo.LOGGER.info("[AdaptiveChunks] soft view {} → {} ({})", before, chunks, reason);
    }

    private void showFloorToast(class_310 mc, ModuleConfig cfg, int min, int target) {
        // A toast is suppressed only while the cooldown runs and both min and target are
        // unchanged. A new value for either shows the toast at once and restarts the cooldown.
        if (toastCooldown > 0 && lastToastMin == min && lastToastTarget == target) {
            return;
        }
        toastCooldown = TOAST_COOLDOWN_TICKS;
        lastToastMin = min;
        lastToastTarget = target;

        class_2561 title = class_2561.method_43469(
                "dorneno.module." + ID + ".toast.title", Branding.displayName());
        class_2561 body;
        // The body key depends on the probes: Sodium without Vulkan or Iris uses body_sodium,
        // neither Sodium nor Vulkan uses body_vanilla, and any other mix uses the generic body.
        if (RenderBackendProbe.hasSodium() && !RenderBackendProbe.hasVulkan() && !RenderBackendProbe.hasIris()) {
            body = class_2561.method_43469(
                    "dorneno.module." + ID + ".toast.body_sodium", target, min);
        } else if (!RenderBackendProbe.hasSodium() && !RenderBackendProbe.hasVulkan()) {
            body = class_2561.method_43469(
                    "dorneno.module." + ID + ".toast.body_vanilla", target, min);
        } else {
            body = class_2561.method_43469(
                    "dorneno.module." + ID + ".toast.body", target, min);
        }
        class_370.method_1990(mc.method_1566(), TOAST_ID, title, body);
        DiagnosticsLog.note("Adaptive Chunks: target " + target + " FPS not reachable at " + min + " chunks");
    }

    /**
     * The toast cooldown and the last toast values survive a reset, so leaving and rejoining a
     * world does not repeat the same toast.
     */
    private void resetSession() {
        windowTicks = 0;
        settleTicks = 0;
        warmupTicks = 0;
        increaseHoldTicks = 0;
        sessionStarted = false;
        AdaptiveViewDistance.setActive(false);
        FrameTimeSampler.markGap();
    }

    private static int vanillaCeiling(RenderDistanceCompat rd) {
        // Used only for the log line, as the upper figure of "rd=current/ceiling".
        return rd.getRenderDistance();
    }

    // ---- settings accessors ------------------------------------------------

    private static int effectiveTargetFps(class_310 mc, ModuleConfig cfg) {
        // The configured target is clamped to 30–360 and then capped by any detected frame limit.
        // For example, a wanted 120 with a limit of 60 becomes 60.
        int wanted = clamp(cfg.extraInt("target_fps", DEFAULT_TARGET_FPS), 30, 360);
        int cap = fpsCap(mc);
        return cap > 0 ? Math.min(wanted, cap) : wanted;
    }

    private static int fpsCap(class_310 mc) {
        try {
            // A limit strictly between 0 and 260 is taken as the cap. Otherwise, if the boolean
            // option reads TRUE, method_22092() is used when it lies within 30–500. Any
            // RuntimeException or LinkageError, or no match, yields 0, meaning no cap.
            int limit = mc.field_1690.method_42524().method_41753();
            if (limit > 0 && limit < 260) {
                return limit;
            }
            if (Boolean.TRUE.equals(mc.field_1690.method_42433().method_41753())) {
                int hz = mc.method_22683().method_22092();
                if (hz >= 30 && hz <= 500) {
                    return hz;
                }
            }
        } catch (RuntimeException | LinkageError ignored) {
        }
        return 0;
    }

    private static int minChunks(ModuleConfig cfg, RenderDistanceCompat rd) {
        // Both keys are clamped to the compat range and the smaller is returned. With a range
        // covering both, min 20 and max 6 give a minimum of 6.
        int lo = clamp(cfg.extraInt("min_chunks", DEFAULT_MIN_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        int hi = clamp(cfg.extraInt("max_chunks", DEFAULT_MAX_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        return Math.min(lo, hi);
    }

    private static int maxChunks(ModuleConfig cfg, RenderDistanceCompat rd) {
        // Mirror of minChunks(): the same input gives a maximum of 20, so the pair is always
        // ordered.
        int lo = clamp(cfg.extraInt("min_chunks", DEFAULT_MIN_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        int hi = clamp(cfg.extraInt("max_chunks", DEFAULT_MAX_CHUNKS), rd.vanillaMin(), rd.vanillaMax());
        return Math.max(lo, hi);
    }

    private static int onePercentFloor(ModuleConfig cfg) {
        // The 1% floor is limited to 15–300, the same range as its slider.
        return clamp(cfg.extraInt("min_one_percent", DEFAULT_ONE_PERCENT), 15, 300);
    }

    private static int tolerance(ModuleConfig cfg) {
        // The tolerance band is limited to 10–20, the same range as its slider.
        return clamp(cfg.extraInt("tolerance", DEFAULT_TOLERANCE), 10, 20);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static int fraction(double value) {
        // Gives the first decimal digit for logging. For example, 87.34 gives round(3.4) = 3,
        // logged as 87.3.
        return Math.abs((int) Math.round((value - (int) value) * 10));
    }

    // ---- configuration UI -------------------------------------------------

    @Override
    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {
        // The chunk sliders span the compat layer's vanilla range, matching the clamp used by the
        // accessors.
        RenderDistanceCompat rd = RenderDistanceCompats.get();
        int vmin = rd.vanillaMin();
        int vmax = rd.vanillaMax();
        int wh = host.widgetHeight();

        host.section(class_2561.method_43471("dorneno.module." + ID + ".section.range"));

        // Each row's Y is taken once and shared by its label and its slider, so both sit on the
        // same row.
        int minY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module." + ID + ".min_chunks"), minY);
        GlassSlider minSlider = host.addRow(new GlassSlider(host.rowX(), minY, host.rowWidth(), wh,
                vmin, vmax, 1, minChunks(cfg, rd),
                v -> class_2561.method_43469("dorneno.module." + ID + ".chunks_value", v.intValue()),
                v -> cfg.setExtra("min_chunks", (int) v)));
        minSlider.method_47400(class_7919.method_47407(
                class_2561.method_43471("dorneno.module." + ID + ".min_chunks.tooltip")));

        int maxY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module." + ID + ".max_chunks"), maxY);
        GlassSlider maxSlider = host.addRow(new GlassSlider(host.rowX(), maxY, host.rowWidth(), wh,
                vmin, vmax, 1, maxChunks(cfg, rd),
                v -> class_2561.method_43469("dorneno.module." + ID + ".chunks_value", v.intValue()),
                v -> cfg.setExtra("max_chunks", (int) v)));
        maxSlider.method_47400(class_7919.method_47407(
                class_2561.method_43471("dorneno.module." + ID + ".max_chunks.tooltip")));

        host.section(class_2561.method_43471("dorneno.module." + ID + ".section.target"));

        int fpsY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module." + ID + ".target_fps"), fpsY);
        GlassSlider fpsSlider = host.addRow(new GlassSlider(host.rowX(), fpsY, host.rowWidth(), wh,
                30, 360, 5, clamp(cfg.extraInt("target_fps", DEFAULT_TARGET_FPS), 30, 360),
                v -> class_2561.method_43470(v.intValue() + " FPS"),
                v -> cfg.setExtra("target_fps", (int) v)));
        fpsSlider.method_47400(class_7919.method_47407(
                class_2561.method_43471("dorneno.module." + ID + ".target_fps.tooltip")));

        int lowY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module." + ID + ".min_one_percent"), lowY);
        GlassSlider lowSlider = host.addRow(new GlassSlider(host.rowX(), lowY, host.rowWidth(), wh,
                15, 300, 5, onePercentFloor(cfg),
                v -> class_2561.method_43470(v.intValue() + " FPS"),
                v -> cfg.setExtra("min_one_percent", (int) v)));
        lowSlider.method_47400(class_7919.method_47407(
                class_2561.method_43471("dorneno.module." + ID + ".min_one_percent.tooltip")));

        int tolY = host.nextRowY();
        host.label(class_2561.method_43471("dorneno.module." + ID + ".tolerance"), tolY);
        host.addRow(new GlassSlider(host.rowX(), tolY, host.rowWidth(), wh,
                10, 20, 1, tolerance(cfg),
                v -> class_2561.method_43469("dorneno.module." + ID + ".tolerance_value", v.intValue()),
                v -> cfg.setExtra("tolerance", (int) v)));
    }
}
