/*
 * Eases a client view distance toward a target held between a floor and a ceiling, and uses that
 * eased value to cap the fog distance and to drop render sections farther away. The state is
 * static and volatile: syncBounds sets the limits, setTarget moves the goal, and each forFog or
 * filterSections call advances the easing by the elapsed time. Both hooks do nothing while
 * inactive or while GpuReloadGate reports a quiet period or a skipped world pass.
 */
package dorneno.ddrx.client.module.impl.adaptivechunks;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4076;
import net.minecraft.class_846;

import dorneno.ddrx.client.render.GpuReloadGate;

/**
 * Eases a render view distance toward a target and removes sections beyond it
 * from the render lists. The fog distance follows the same eased value.
 */
@Environment(EnvType.CLIENT)
public final class AdaptiveViewDistance {

    /** Rate at which the eased view distance moves toward the target, in chunks per second. */
    private static final float LERP_CHUNKS_PER_SECOND = 0.85F;

    private static volatile boolean active;
    private static volatile float displayed = 12F;
    private static volatile int target = 12;
    private static volatile int ceiling = 12;
    private static volatile int floor = 4;
    /**
     * Time of the previous advance call; zero means there is no reference yet, so the next advance
     * only records the time.
     */
    private static long lastNano;

    private AdaptiveViewDistance() {
    }

    public static void setActive(boolean value) {
        if (!value) {
            active = false;
            // Clearing the timestamp keeps the first advance after reactivation from counting the
            // idle gap as elapsed time.
            lastNano = 0L;
            return;
        }
        active = true;
    }

    public static boolean isActive() {
        return active;
    }

    public static void syncBounds(int minChunks, int maxChunks, int vanillaChunks) {
        floor = Math.max(2, minChunks);
        // The ceiling is the smaller of maxChunks and the vanilla distance, but never below the
        // floor; min 3, max 16 and vanilla 10 give floor 3 and ceiling 10.
        ceiling = Math.max(floor, Math.min(maxChunks, Math.max(2, vanillaChunks)));
        if (target < floor) {
            target = floor;
        }
        if (target > ceiling) {
            target = ceiling;
        }
        // While inactive, the eased and target values follow vanilla, so activation starts from
        // the distance already loaded.
        if (!active) {
            displayed = Math.max(2, vanillaChunks);
            target = Math.min(ceiling, Math.max(floor, vanillaChunks));
        }
    }

    /** Resets the eased distance to the currently loaded vanilla distance. */
    public static void captureLoadedDistance(int vanillaChunks) {
        displayed = Math.max(2, vanillaChunks);
    }

    /** Sets the clamped target distance; returns whether it changed. */
    public static boolean setTarget(int chunks) {
        final int clamped = clampTarget(chunks);
        if (clamped == target) {
            return false;
        }
        target = clamped;
        return true;
    }

    public static int target() {
        return target;
    }

    public static int ceiling() {
        return ceiling;
    }

    public static int floor() {
        return floor;
    }

    public static float displayed() {
        return displayed;
    }

    public static boolean settling() {
        return Math.abs(displayed - target) > 0.08F;
    }

    /** Fog distance in chunks, capped by the eased distance. Falls back to vanilla when inactive or gated. */
    public static int forFog(int vanillaChunks) {
        if (!active || GpuReloadGate.inQuietPeriod() || GpuReloadGate.skipWorldPass()) {
            return vanillaChunks;
        }
        advance();
        // An eased value of 7.6 rounds to 8, so with vanilla at 12 the fog uses 8 chunks.
        final int soft = Math.max(2, Math.round(displayed));
        return Math.min(vanillaChunks, soft);
    }

    /** Removes sections outside the eased view distance from render lists. */
    public static void filterSections(List<?> visible, List<?> nearby) {
        if (!active || GpuReloadGate.inQuietPeriod() || GpuReloadGate.skipWorldPass()) {
            return;
        }
        advance();
        filter(visible);
        filter(nearby);
    }

    private static void filter(List<?> sections) {
        if (sections == null || sections.isEmpty()) {
            return;
        }
        sections.removeIf(AdaptiveViewDistance::isFarSection);
    }

    private static boolean isFarSection(Object section) {
        if (section instanceof class_846.class_851 renderSection) {
            return isSectionBeyond(renderSection.method_62975());
        }
        return false;
    }

    private static boolean isSectionBeyond(long sectionNode) {
        final class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return false;
        }
        final int camX = class_4076.method_42615(mc.field_1724.method_23317());
        final int camZ = class_4076.method_42615(mc.field_1724.method_23321());
        final int dx = Math.abs(class_4076.method_18686(sectionNode) - camX);
        final int dz = Math.abs(class_4076.method_18690(sectionNode) - camZ);
        // Distance is the larger of the x and z section offsets from the player, so the kept range
        // is a square.
        final int chunkDist = Math.max(dx, dz);
        return chunkDist > displayed + 0.01F;
    }

    private static void advance() {
        final long now = System.nanoTime();
        final long prev = lastNano;
        lastNano = now;
        if (prev == 0L) {
            return;
        }
        final float dt = (now - prev) / 1_000_000_000F;
        // Gaps over a quarter second, such as after a stall, are skipped so that the value never
        // jumps.
        if (dt <= 0F || dt > 0.25F) {
            return;
        }
        // At 0.85 chunks per second, a 0.1 second frame moves the value 0.085 chunks, clamped so
        // it never passes the target.
        final float step = LERP_CHUNKS_PER_SECOND * dt;
        if (displayed < target) {
            displayed = Math.min(target, displayed + step);
        } else if (displayed > target) {
            displayed = Math.max(target, displayed - step);
        }
    }

    private static int clampTarget(int chunks) {
        return Math.max(floor, Math.min(ceiling, chunks));
    }
}
