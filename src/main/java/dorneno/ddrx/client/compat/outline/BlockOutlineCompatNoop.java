package dorneno.ddrx.client.compat.outline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Fallback for unsupported game versions; never installs render hooks. */
@Environment(EnvType.CLIENT)
public final class BlockOutlineCompatNoop implements BlockOutlineCompat {

	@Override
	public boolean isSupported() {
		return false;
	}
}
