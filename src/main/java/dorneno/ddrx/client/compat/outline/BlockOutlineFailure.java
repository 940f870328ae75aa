/*
 * Latches the first rendering error as its class's simple name, logs it with the full throwable,
 * and builds the message shown to users.
 */
package dorneno.ddrx.client.compat.outline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import dorneno.ddrx.DorneNo;

/** Disables custom block rendering after the first failure. */
@Environment(EnvType.CLIENT)
final class BlockOutlineFailure {

	private volatile String cause;

	boolean failed() {
		return cause != null;
	}

	void record(Throwable error) {
		// Later errors are ignored, so the reported cause stays the first one.
		if (cause != null) return;
		cause = error.getClass().getSimpleName();
		DorneNo.LOGGER.warn("Block overlay disabled; retaining the vanilla outline", error);
	}

	class_2561 reason() {
		return class_2561.method_43470("Block rendering failed (" + cause
				+ "). Using vanilla outline; restart to retry.");
	}
}
