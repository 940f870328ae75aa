/*
 * Draws the brand wordmark at a fixed top-left offset over a padded panel backdrop, and applies a
 * hover transform to both when the mouse is over the backdrop. Both overloads build the same
 * rectangle; the one without mouse coordinates passes Integer.MIN_VALUE so the hover test fails.
 * Hover state must be updated before pushTransform, and each push is closed by popTransform with
 * the returned flag.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.BackgroundMode;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.render.PanelRenderer;
import dorneno.ddrx.client.ui.animation.UiMotion;
import dorneno.ddrx.client.ui.animation.WidgetHoverMotion;

@Environment(EnvType.CLIENT)
public final class PauseScreenLogoRenderer {

	private static final int PADDING_X = 16;
	private static final int PADDING_Y = 14;
	private static final int BACKDROP_PADDING_X = 8;
	private static final int BACKDROP_PADDING_Y = 6;

	private static final WidgetHoverMotion HOVER = new WidgetHoverMotion();

	private PauseScreenLogoRenderer() {
	}

	public static void render(class_332 graphics, class_327 font) {
		// Integer.MIN_VALUE lies left of the backdrop's x1 of 8, so hovered is false and the
		// shared hover state settles at rest.
		render(graphics, font, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	public static void render(class_332 graphics, class_327 font, int mouseX, int mouseY) {
		int textWidth = BrandWordmark.width(font);
		// Font line height
		int textHeight = 9;
		int x = PADDING_X;
		int y = PADDING_Y;

		// The backdrop spans x from 8 to 24 plus the text width and y from 8 to 29, half-open to
		// match the hover test.
		int x1 = x - BACKDROP_PADDING_X;
		int y1 = y - BACKDROP_PADDING_Y;
		int x2 = x + textWidth + BACKDROP_PADDING_X;
		int y2 = y + textHeight + BACKDROP_PADDING_Y;

		boolean motion = UiMotion.uiMotionEnabled();
		boolean hovered = mouseX >= x1 && mouseX < x2 && mouseY >= y1 && mouseY < y2;
		// HOVER is one static instance, so every caller shares its animation state.
		HOVER.update(hovered, motion);

		boolean pushed = HOVER.pushTransform(graphics, x1, y1, x2, y2, motion);
		PanelRenderer.drawPanel(
				graphics,
				x1,
				y1,
				x2,
				y2,
				RenderStyle.NORMAL,
				BackgroundMode.STYLE_DEFAULT,
				0,
				ConfigManager.get().blurEnabled);
		BrandWordmark.draw(graphics, font, x, y);
		// Pops only when pushTransform reported a push, keeping the graphics transform stack
		// balanced.
		HOVER.popTransform(graphics, pushed);
	}
}
