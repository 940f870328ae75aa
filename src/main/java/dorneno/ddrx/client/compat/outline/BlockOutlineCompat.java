package dorneno.ddrx.client.compat.outline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

/**
 * Custom block-outline renderer for the running game version. Unsupported
 * builds leave the vanilla outline untouched.
 */
@Environment(EnvType.CLIENT)
public interface BlockOutlineCompat {

	/** True when the custom outline can run. */
	boolean isSupported();

	/** Why the module cannot run. */
	default class_2561 unavailableReason() {
		return class_2561.method_43471("dorneno.module.unavailable.version");
	}

	/** Registers render hooks when supported. */
	default void install() {}
}
