/*
 * Keeps a shared velocity that chases accumulated drag impulses and decays over time, and derives
 * glare, refraction and thickness offsets from it. addDragImpulse feeds input in, tick advances
 * both impulse and velocity by the frame time, and the three getters read only the velocity.
 */
package dorneno.ddrx.client.render.liquidglass;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** 鼠标拖动玻璃面板时的轻量惯性（供折射/高光着色器使用）。 */
@Environment(EnvType.CLIENT)
public final class OverlayGlassPhysics {
	private static float velX;
	private static float velY;
	private static float impulseX;
	private static float impulseY;

	private OverlayGlassPhysics() {
	}

	public static void addDragImpulse(float dx, float dy) {
		impulseX += dx * 0.45f;
		impulseY += dy * 0.45f;
		// Each axis is clamped to ±28. For example, a drag of 100 adds 45, which is capped at 28.
		float max = 28.0f;
		impulseX = Math.max(-max, Math.min(max, impulseX));
		impulseY = Math.max(-max, Math.min(max, impulseY));
	}

	/** 按帧间隔 dt 推进惯性与衰减。 */
	public static void tick(float dt) {
		// The blend factor caps at 1. At dt = 1/60 the velocity moves 30% toward the impulse, and
		// above about 0.056 s it jumps straight to it.
		velX += (impulseX - velX) * Math.min(1.0f, dt * 18.0f);
		velY += (impulseY - velY) * Math.min(1.0f, dt * 18.0f);
		// Impulse decays faster (rate 10) than velocity (rate 4.5), so the motion eases out after
		// a drag stops.
		impulseX *= Math.exp(-10.0f * dt);
		impulseY *= Math.exp(-10.0f * dt);
		velX *= Math.exp(-4.5f * dt);
		velY *= Math.exp(-4.5f * dt);
		// Tiny residues are zeroed so the derived effects settle to exactly zero.
		if (Math.abs(velX) < 0.01f) {
			velX = 0.0f;
		}
		if (Math.abs(velY) < 0.01f) {
			velY = 0.0f;
		}
	}

	/** 旋转 glare 角度（弧度）。 */
	public static float glareAngleOffset() {
		return velX * 0.035f + velY * 0.02f;
	}

	/** 边缘折射强度增量。 */
	public static float refractionJitter() {
		return Math.min(4.0f, Math.abs(velX) * 0.12f + Math.abs(velY) * 0.12f);
	}

	/** 拖动时提高玻璃厚度感。 */
	public static float thicknessBoost() {
		return Math.min(6.0f, (Math.abs(velX) + Math.abs(velY)) * 0.15f);
	}
}
