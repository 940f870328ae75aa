/*
 * Checks Fabric's loaded-mod list once for Sodium-family, Iris-family and Vulkan mods, caches
 * three flags, and derives from them which effects stay usable. Every public query calls
 * ensureProbed first, so whichever query runs first triggers the probe. Vulkan turns off GPU
 * glass, post-chain effects, HUD region blur, motion blur and screen blur. Iris alone turns off
 * post-chain effects and HUD region blur, and Sodium alone changes nothing. The require methods
 * turn a missing capability into an IllegalStateException whose message names the backend.
 */
package dorneno.ddrx.client.compat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;

import dorneno.ddrx.DorneNo;

/**
 * Detects render-backend mods and which GPU/client features DorneNo can still use.
 */
@Environment(EnvType.CLIENT)
public final class RenderBackendProbe {
    /**
     * Order in each array matters: firstLoaded returns the earliest loaded id, so "sodium" wins
     * over "embeddium" when both are present.
     */
    private static final String[] SODIUM_IDS = {"sodium", "rubidium", "embeddium"};
    private static final String[] IRIS_IDS = {"iris", "oculus"};
    private static final String[] VULKAN_IDS = {"vulkanmod", "vulkan"};

    /**
     * Double-checked flag: the three booleans and primaryConflictMod are written under the lock
     * before this volatile write, so a reader that sees true also sees them.
     */
    private static volatile boolean probed;
    private static boolean sodium;
    private static boolean iris;
    private static boolean vulkan;
    /** First matching backend mod for user-facing text — not mere presence checks. */
    private static String primaryConflictMod = "";

    private RenderBackendProbe() {
    }

    public static void ensureProbed() {
        if (probed) return;
        synchronized (RenderBackendProbe.class) {
            if (probed) return;
            sodium = anyLoaded(SODIUM_IDS);
            iris = anyLoaded(IRIS_IDS);
            vulkan = anyLoaded(VULKAN_IDS);
            // Name priority is Vulkan ids, then Iris ids, then Sodium ids; with iris and embeddium
            // loaded, the name is "iris".
            primaryConflictMod = firstLoaded(VULKAN_IDS);
            if (primaryConflictMod.isEmpty()) {
                primaryConflictMod = firstLoaded(IRIS_IDS);
            }
            if (primaryConflictMod.isEmpty() && sodium) {
                primaryConflictMod = firstLoaded(SODIUM_IDS);
            }
            // Must be set before the log call below: the supports methods call ensureProbed again
            // on this thread, and the lock is reentrant, so with the flag still false the probe
            // would recurse without end.
            probed = true;
            DorneNo.LOGGER.info(
                    "[DorneNo] Render backend probe: sodium={}, iris={}, vulkan={} → gpuGlass={}, postChain={}, motionBlur={}, screenBlur={}",
                    sodium, iris, vulkan,
                    supportsGpuGlass(), supportsPostChainEffects(), supportsMotionBlur(), supportsScreenBlur());
            if (isDegraded()) {
                DiagnosticsLog.note("Render backend degraded (" + describe() + ")");
            }
        }
    }

    public static boolean hasSodium() {
        ensureProbed();
        return sodium;
    }

    public static boolean hasIris() {
        ensureProbed();
        return iris;
    }

    public static boolean hasVulkan() {
        ensureProbed();
        return vulkan;
    }

    /** GPU glass shaders. */
    public static boolean supportsGpuGlass() {
        ensureProbed();
        return !vulkan;
    }

    /** Post-chain / fullscreen effects. */
    public static boolean supportsPostChainEffects() {
        ensureProbed();
        return !vulkan && !iris;
    }

    public static boolean supportsHudRegionBlur() {
        return supportsPostChainEffects();
    }

    public static boolean supportsMotionBlur() {
        ensureProbed();
        return !vulkan;
    }

    public static boolean supportsScreenBlur() {
        ensureProbed();
        return !vulkan;
    }

    /**
     * Sodium alone does not count as degraded, which matches the capability checks above.
     */
    public static boolean isDegraded() {
        ensureProbed();
        return vulkan || iris;
    }

    /**
     * Vulkan hides any other backend in the label; Iris with Sodium yields "Iris + Sodium", and
     * nothing detected yields "vanilla".
     */
    public static String describe() {
        ensureProbed();
        if (vulkan) return "VulkanMod";
        if (iris && sodium) return "Iris + Sodium";
        if (iris) return "Iris";
        if (sodium) return "Sodium";
        return "vanilla";
    }

    /**
     * Mod id of the first detected backend mod, or {@link #describe()} when none was found.
     */
    public static String conflictModDisplayName() {
        ensureProbed();
        // Empty only when no listed id is loaded, so the fallback always yields "vanilla".
        if (!primaryConflictMod.isEmpty()) {
            return primaryConflictMod;
        }
        return describe();
    }

    public static class_2561 unavailableReason() {
        return class_2561.method_43469("dorneno.module.unavailable.render_backend", new Object[]{conflictModDisplayName()});
    }

    public static void requireGpuGlass() {
        if (!supportsGpuGlass()) {
            throw new IllegalStateException("GPU glass unavailable with " + describe()
                    + " – using CPU frost/liquid panels");
        }
    }

    public static void requirePostChainEffects(String feature) {
        if (!supportsPostChainEffects()) {
            throw new IllegalStateException(feature + " unavailable with " + describe()
                    + " (PostChain pipeline replaced)");
        }
    }

    public static void requireMotionBlur() {
        if (!supportsMotionBlur()) {
            throw new IllegalStateException("Motion blur unavailable with " + describe()
                    + " (OpenGL device API missing)");
        }
    }

    public static void requireScreenBlur() {
        if (!supportsScreenBlur()) {
            throw new IllegalStateException(
                    "Screen blur unavailable with " + describe() + " – using flat backdrop");
        }
    }

    private static boolean anyLoaded(String... ids) {
        FabricLoader loader = FabricLoader.getInstance();
        for (String id : ids) {
            if (loader.isModLoaded(id)) return true;
        }
        return false;
    }

    private static String firstLoaded(String... ids) {
        FabricLoader loader = FabricLoader.getInstance();
        for (String id : ids) {
            if (loader.isModLoaded(id)) {
                return id;
            }
        }
        // Returns an empty string rather than null, so ensureProbed can chain isEmpty checks.
        return "";
    }
}
