/*
 * Maps the biome at the player's block position to a fixed packed color int, and returns -1
 * whenever no color can be given. current() reads two fields of the object from
 * class_310.method_1551() and looks up the biome at the position given by
 * field_1724.method_24515(). It then turns that biome's registry key into a lookup in COLORS. Only
 * keys in the minecraft namespace are looked up, so another namespace, an absent key or an
 * unlisted path all give -1. The table is built once when the class initialises and is never
 * modified.
 */
package dorneno.ddrx.client.render;

import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/** Approximate map color per biome. */
@Environment(EnvType.CLIENT)
public final class BiomePalette {

    private BiomePalette() {
    }

    /** The color of the biome the player stands in, or -1 when unknown or outside a world. */
    public static int current() {
        class_310 mc = class_310.method_1551();
        // Both fields must be non-null before the lookup, so the method returns -1 instead of
        // dereferencing a missing one.
        if (mc.field_1687 == null || mc.field_1724 == null) return -1;
        // method_40230 yields an Optional key; when it is empty, the map step is skipped and
        // orElse supplies -1.
        return mc.field_1687.method_23753(mc.field_1724.method_24515()).method_40230().map(key -> {
            class_2960 id = key.method_29177();
            // A key such as othermod:plains shares its path with a listed entry, and rejecting
            // other namespaces keeps it from borrowing that color.
            if (!"minecraft".equals(id.method_12836())) return -1;
            // getOrDefault gives -1 for any minecraft path the table does not list.
            return COLORS.getOrDefault(id.method_12832(), -1);
        }).orElse(-1);
    }

    /**
     * Keys are bare biome paths without a namespace. Map.ofEntries throws during class
     * initialisation if a key is duplicated, and the resulting map is immutable. the_void is
     * stored as -1, the same value current() uses for unknown, so callers cannot tell the two
     * apart.
     */
    private static final Map<String, Integer> COLORS = Map.ofEntries(
            Map.entry("plains", -8143787),
            Map.entry("sunflower_plains", -1717930),
            Map.entry("snowy_plains", -2560524),
            Map.entry("ice_spikes", -6365972),
            Map.entry("desert", -1520765),
            Map.entry("swamp", -8546464),
            Map.entry("mangrove_swamp", -9266327),
            Map.entry("forest", -6239118),
            Map.entry("flower_forest", -1662259),
            Map.entry("birch_forest", -4929411),
            Map.entry("dark_forest", -12094894),
            Map.entry("old_growth_birch_forest", -4470649),
            Map.entry("pale_garden", -4868435),
            Map.entry("old_growth_pine_taiga", -9138589),
            Map.entry("old_growth_spruce_taiga", -10779276),
            Map.entry("taiga", -9068412),
            Map.entry("snowy_taiga", -4990512),
            Map.entry("savanna", -4145816),
            Map.entry("savanna_plateau", -5001377),
            Map.entry("windswept_savanna", -3885960),
            Map.entry("windswept_hills", -6640720),
            Map.entry("windswept_gravelly_hills", -6053468),
            Map.entry("windswept_forest", -7428982),
            Map.entry("jungle", -11290009),
            Map.entry("sparse_jungle", -8011404),
            Map.entry("bamboo_jungle", -6239912),
            Map.entry("badlands", -2650527),
            Map.entry("eroded_badlands", -1923978),
            Map.entry("wooded_badlands", -5139365),
            Map.entry("meadow", -5451905),
            Map.entry("cherry_grove", -744252),
            Map.entry("grove", -4072741),
            Map.entry("snowy_slopes", -2299665),
            Map.entry("frozen_peaks", -4924434),
            Map.entry("jagged_peaks", -5260091),
            Map.entry("stony_peaks", -5527645),
            Map.entry("river", -8800800),
            Map.entry("frozen_river", -4792595),
            Map.entry("beach", -1518183),
            Map.entry("snowy_beach", -2433062),
            Map.entry("stony_shore", -6443342),
            Map.entry("warm_ocean", -11217724),
            Map.entry("lukewarm_ocean", -10306861),
            Map.entry("deep_lukewarm_ocean", -13005143),
            Map.entry("ocean", -10973480),
            Map.entry("deep_ocean", -13346140),
            Map.entry("cold_ocean", -9988162),
            Map.entry("deep_cold_ocean", -12228981),
            Map.entry("frozen_ocean", -5582885),
            Map.entry("deep_frozen_ocean", -9335128),
            Map.entry("mushroom_fields", -4355379),
            Map.entry("dripstone_caves", -4548741),
            Map.entry("lush_caves", -6108816),
            Map.entry("deep_dark", -12223357),
            Map.entry("nether_wastes", -2593951),
            Map.entry("soul_sand_valley", -7620157),
            Map.entry("crimson_forest", -2070656),
            Map.entry("warped_forest", -11090254),
            Map.entry("basalt_deltas", -6712152),
            Map.entry("the_end", -2570258),
            Map.entry("end_highlands", -4018466),
            Map.entry("end_midlands", -4807982),
            Map.entry("small_end_islands", -3162651),
            Map.entry("end_barrens", -5463878),
            Map.entry("the_void", -1));
}
