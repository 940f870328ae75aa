/*
 * Hooks the Fabric BEFORE_BLOCK_OUTLINE event so that, while the block_overlay module's config is
 * enabled, the targeted block is drawn through BlockOverlayGeometry instead of the vanilla
 * outline. Each event checks the failure latch, the module config and the state. A successful draw
 * tells the event to skip the vanilla outline, and any other outcome lets vanilla draw. The first
 * exception or linkage error during drawing is stored in a BlockOutlineFailure; after that,
 * isSupported() returns false and every later event goes straight to vanilla.
 */
package dorneno.ddrx.client.compat.outline;

import java.lang.reflect.Field;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.minecraft.class_11658;
import net.minecraft.class_12074;
import net.minecraft.class_12075;
import net.minecraft.class_12249;
import net.minecraft.class_1297;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.render.BlockOverlayGeometry;

/**
 * Modern (1.21.10+) block-outline backend: replaces the vanilla outline with
 * the block overlay module's geometry while that module is enabled.
 */
@Environment(EnvType.CLIENT)
public final class BlockOutlineCompatModern implements BlockOutlineCompat {

	private final BlockOutlineFailure failure = new BlockOutlineFailure();

	private static final String MODULE_ID = "block_overlay";
	/**
	 * Cached reflective handle to the camera's field_18712, shared by all instances. It stays null
	 * while the lookup keeps failing, so the lookup is retried on each call.
	 */
	private static Field camPosField;

	@Override
	public class_2561 unavailableReason() {
		return failure.reason();
	}

	@Override
	public boolean isSupported() {
		return !failure.failed();
	}

	@Override
	public void install() {
		WorldRenderEvents.BEFORE_BLOCK_OUTLINE.register(this::onBeforeBlockOutline);
	}

	// true = let vanilla draw the outline; false = we drew it ourselves.
	private boolean onBeforeBlockOutline(WorldRenderContext ctx, class_12074 state) {
		if (failure.failed() || !isModuleEnabled() || state == null) {
			return true;
		}
		// renderCustomOutline returns true only after it has drawn, and that is inverted here so
		// the vanilla outline is skipped.
		return !renderCustomOutline(ctx, state);
	}

	private boolean renderCustomOutline(WorldRenderContext ctx, class_12074 state) {
		try {
			class_4597 buffers = ctx.consumers();
			// Each early false below draws nothing and leaves vanilla in charge for this frame
			// without recording a failure.
			if (buffers == null) return false;

			class_243 camPos = cameraPosition(ctx);
			if (camPos == null) return false;

			if (state.comp_4935().method_1110()) return false;

			ModuleConfig cfg = moduleConfig();
			// Without a config, the color falls back to 0xFFFFFFFF, the same default passed to
			// textColor.
			int color = cfg != null ? cfg.textColor("outline", 0xFFFFFFFF) : 0xFFFFFFFF;
			float lineWidth = cfg != null ? cfg.extraInt("lineWidth", 2) : 2f;

			class_2338 pos = state.comp_4932();
			class_4587 poseStack = ctx.matrices();

			buffers.method_73477(class_12249.field_64042);

			// Coordinates are made camera-relative by subtracting the camera position; for
			// example, a block at x 10 with the camera at x 8.5 gives 1.5.
			BlockOverlayGeometry.draw(
					poseStack, buffers,
					state.comp_4935(),
					pos.method_10263() - camPos.field_1352,
					pos.method_10264() - camPos.field_1351,
					pos.method_10260() - camPos.field_1350,
					cfg
					);
			return true;
		} catch (Exception | LinkageError e) {
			failure.record(e);
			return false;
		}
	}

	// Camera position: the world render state's camera first, then the game
	// renderer's camera, then the camera entity's eye position.
	private static class_243 cameraPosition(WorldRenderContext ctx) {
		class_11658 worldState = ctx.worldState();
		if (worldState != null) {
			class_12075 cameraState = worldState.field_63082;
			if (cameraState != null && cameraState.field_63079 && cameraState.field_63078 != null) {
				return cameraState.field_63078;
			}
		}
		class_310 minecraft = class_310.method_1551();
		if (minecraft.field_1773 != null) {
			return getCameraPosition(minecraft.field_1773.method_19418());
		}
		return null;
	}

	/**
	 * Any reflection failure falls through to the entity branch; with no entity the result is
	 * null, and no custom outline is drawn.
	 */
	private static class_243 getCameraPosition(class_4184 camera) {
		try {
			if (camPosField == null) {
				camPosField = class_4184.class.getDeclaredField("field_18712");
				camPosField.setAccessible(true);
			}
			return (class_243) camPosField.get(camera);
		} catch (Exception e) {
			class_1297 entity = class_310.method_1551().method_1560();
			if (entity == null) return null;
			return new class_243(entity.method_23317(), entity.method_23320(), entity.method_23321());
		}
	}

	private static boolean isModuleEnabled() {
		ModuleConfig cfg = moduleConfig();
		return cfg != null && cfg.enabled;
	}

	private static ModuleConfig moduleConfig() {
		OverlayModule module = OverlayModuleRegistry.byId(MODULE_ID);
		return module == null ? null : module.config();
	}
}
