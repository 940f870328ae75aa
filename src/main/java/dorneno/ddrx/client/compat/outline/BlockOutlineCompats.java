/*
 * Holds one static registry that maps game versions 1.21.10 and later to BlockOutlineCompatModern,
 * and all other versions to BlockOutlineCompatNoop.
 */
package dorneno.ddrx.client.compat.outline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import dorneno.ddrx.version.FeatureRegistry;
import dorneno.ddrx.version.GameVersionDetector;
import dorneno.ddrx.version.VersionRange;

/** Resolves the block-outline backend for the running game version. */
@Environment(EnvType.CLIENT)
public final class BlockOutlineCompats {

	private static final FeatureRegistry<BlockOutlineCompat> REGISTRY =
			FeatureRegistry.<BlockOutlineCompat>builder("block-outline")
					.add(VersionRange.atLeast("1.21.10"), BlockOutlineCompatModern::new, "Modern block outline (1.21.10+)")
					.fallback(BlockOutlineCompatNoop::new)
					.build();

	private BlockOutlineCompats() {
	}

	public static BlockOutlineCompat get() {
		// The version is read from GameVersionDetector on every call and resolved against the
		// registry, which is built once at class load.
		return REGISTRY.resolve(GameVersionDetector.current());
	}
}
