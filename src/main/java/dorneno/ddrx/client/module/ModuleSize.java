/*
 * Immutable width and height pair that OverlayModule.measure returns.
 */
package dorneno.ddrx.client.module;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public record ModuleSize(int width, int height) {}
