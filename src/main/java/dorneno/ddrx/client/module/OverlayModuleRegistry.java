/*
 * Keeps a process-wide catalogue of overlay modules in a static map keyed by each module's id,
 * iterated in registration order. init() fills it once with the fixed built-in set, and register()
 * can add more later. get(), byId() and all() read from that same map.
 */
package dorneno.ddrx.client.module;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.client.module.impl.AdaptiveChunksModule;
import dorneno.ddrx.client.module.impl.ArmorModule;
import dorneno.ddrx.client.module.impl.AutoBorderlessFullscreenModule;
import dorneno.ddrx.client.module.impl.BlockIndicatorModule;
import dorneno.ddrx.client.module.impl.BlockOverlayModule;
import dorneno.ddrx.client.module.impl.CPSModule;
import dorneno.ddrx.client.module.impl.CompassModule;
import dorneno.ddrx.client.module.impl.CoordinatesModule;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import dorneno.ddrx.client.module.impl.CustomChatModule;
import dorneno.ddrx.client.module.impl.CustomGuiModule;
import dorneno.ddrx.client.module.impl.CustomScoreboardModule;
import dorneno.ddrx.client.module.impl.DirectionInfoModule;
import dorneno.ddrx.client.module.impl.DirectionModule;
import dorneno.ddrx.client.module.impl.EffectsModule;
import dorneno.ddrx.client.module.impl.FpsModule;
import dorneno.ddrx.client.module.impl.FullbrightModule;
import dorneno.ddrx.client.module.impl.MinimapModule;
import dorneno.ddrx.client.module.impl.MotionBlurModule;
import dorneno.ddrx.client.module.impl.PingModule;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.module.impl.ShortcutsModule;
import dorneno.ddrx.client.module.impl.SimpleF5Module;
import dorneno.ddrx.client.module.impl.UsageModule;
import dorneno.ddrx.client.module.impl.WASDModule;
import dorneno.ddrx.client.module.impl.WaypointModule;
import dorneno.ddrx.client.module.impl.ZoomModule;

/**
 * Central catalogue of overlay modules, keyed by id and kept in registration
 * order.
 */
@Environment(EnvType.CLIENT)
public final class OverlayModuleRegistry {

    /**
     * Insertion order sets the order all() returns. A second put with an existing id replaces the
     * module but keeps the slot of the first registration.
     */
    private static final Map<String, OverlayModule> MODULES = new LinkedHashMap<>();
    /**
     * Set to true by the first init() call and never cleared, so the built-in set is registered at
     * most once per run.
     */
    private static boolean initialized = false;

    private OverlayModuleRegistry() {
    }

    /**
     * The flag is set before any register() call, so a nested init() on the same thread returns at
     * once. The synchronized monitor is re-entrant and would not block that call.
     */
    public static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // The order of these calls is the order in which the modules come back from all().
        register(new FpsModule());
        register(new PingModule());
        register(new CoordinatesModule());
        register(new MinimapModule());
        register(new WaypointModule());
        register(new DirectionModule());
        register(new DirectionInfoModule());
        register(new SaturationModule());
        register(new CompassModule());
        register(new UsageModule());
        register(new BlockIndicatorModule());
        register(new ArmorModule());
        register(new WASDModule());
        register(new CPSModule());
        register(new EffectsModule());
        register(new CrosshairModule());
        register(new SimpleF5Module());
        register(new ZoomModule());
        register(new ShortcutsModule());
        register(new CustomGuiModule());
        register(new CustomScoreboardModule());
        register(new CustomChatModule());
        register(new BlockOverlayModule());
        register(new MotionBlurModule());
        register(new FullbrightModule());
        register(new AdaptiveChunksModule());
        register(new AutoBorderlessFullscreenModule());
    }

    /**
     * The key comes from module.id(), so a null module throws NullPointerException. A repeated id
     * silently overwrites the earlier entry.
     */
    public static void register(OverlayModule module) {
        MODULES.put(module.id(), module);
    }

    /**
     * Same lookup as byId(), with a missing id turned into Optional.empty() instead of null.
     */
    public static Optional<OverlayModule> get(String id) {
        return Optional.ofNullable(MODULES.get(id));
    }

    /** @return the module for {@code id}, or null when none is registered */
    public static OverlayModule byId(String id) {
        return MODULES.get(id);
    }

    /**
     * Returns LinkedHashMap's values view rather than a copy, so later registrations show up in
     * it. Removing through the view removes the module from the registry.
     */
    public static Collection<OverlayModule> all() {
        return MODULES.values();
    }
}
