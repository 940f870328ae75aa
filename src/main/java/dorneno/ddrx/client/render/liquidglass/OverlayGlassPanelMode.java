/*
 * Chooses between a plain tinted blur and the full liquid effect set.
 */
package dorneno.ddrx.client.render.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public enum OverlayGlassPanelMode {
	/** 模糊 + 色调，无边缘折射/高光。 */
	FROSTED,
	/** 折射、反射、高光特效。 */
	LIQUID
}
