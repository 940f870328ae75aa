/*
 * Hooks into class_332's texture and sprite draw calls and label text drawing, so custom GUI
 * styling can replace or hide vanilla visuals. Each draw hook runs at the head of its target and
 * cancels the vanilla draw when a CustomGuiSupport check says so. Sprite calls go through
 * interceptSprite, which tries heart tinting first and then replaceDecorSprite. replaceDecorSprite
 * picks a drawing routine by sprite path and returns true once it has drawn a replacement or
 * chosen to hide the sprite. The three text hooks never cancel; they only pass the color argument
 * through remapLabelColor.
 */
package dorneno.ddrx.client.mixin;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.HudHeartTint;
import dorneno.ddrx.client.render.PerformanceSurface;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_332.class)
public abstract class GuiGraphicsCustomGuiMixin {

    @Inject(method = "method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" +
            "Lnet/minecraft/class_2960;IIFFIIII)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressContainerBlit(RenderPipeline pipeline, class_2960 texture,
            int x, int y, float u, float v, int width, int height, int texWidth, int texHeight,
            CallbackInfo ci) {
        // Cancelling at HEAD skips the whole vanilla draw. The decision uses only the destination
        // rectangle, so the texture and UV values play no part.
        if (CustomGuiSupport.shouldSuppressContainerBlit(x, y, width, height)) ci.cancel();
    }

    @Inject(method = "method_25291(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" +
            "Lnet/minecraft/class_2960;IIFFIIIII)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressContainerBlitColored(RenderPipeline pipeline, class_2960 texture,
            int x, int y, float u, float v, int width, int height, int texWidth, int texHeight,
            int color, CallbackInfo ci) {
        // This is the same rectangle test as the uncolored overload, and the color argument is
        // ignored.
        if (CustomGuiSupport.shouldSuppressContainerBlit(x, y, width, height)) ci.cancel();
    }

    @Inject(method = "method_25302(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" +
            "Lnet/minecraft/class_2960;IIFFIIIIII)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressContainerBlitRegion(RenderPipeline pipeline, class_2960 texture,
            int x, int y, float u, float v, int width, int height, int uWidth, int vHeight,
            int texWidth, int texHeight, CallbackInfo ci) {
        // The on-screen width and height are passed here, not uWidth or vHeight, so the test sees
        // the destination area rather than the source region.
        if (CustomGuiSupport.shouldSuppressContainerBlit(x, y, width, height)) ci.cancel();
    }

    @Inject(method = "method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" +
            "Lnet/minecraft/class_2960;IIII)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressDecorSprite(RenderPipeline pipeline, class_2960 sprite,
            int x, int y, int width, int height, CallbackInfo ci) {
        // The false flag marks this as the untinted overload, so heart tinting is never tried
        // here.
        if (dorneno$interceptSprite((class_332) (Object) this, sprite, x, y, width, height, false))
            ci.cancel();
    }

    @Inject(method = "method_52707(Lcom/mojang/blaze3d/pipeline/RenderPipeline;" +
            "Lnet/minecraft/class_2960;IIIII)V", at = @At("HEAD"), cancellable = true)
    private void dorneno$suppressDecorSpriteColored(RenderPipeline pipeline, class_2960 sprite,
            int x, int y, int width, int height, int color, CallbackInfo ci) {
        if (dorneno$interceptSprite((class_332) (Object) this, sprite, x, y, width, height, true))
            ci.cancel();
    }

    /**
     * Returns true when the caller should cancel the vanilla sprite draw. Pass-through mode is
     * checked first and disables all sprite replacement, including heart tinting.
     */
    private static boolean dorneno$interceptSprite(class_332 gfx, class_2960 sprite,
            int x, int y, int width, int height, boolean tinted) {
        if (CustomGuiSupport.isPassThrough()) return false;
        // Heart tinting is only handled for the colored sprite call
        if (tinted && HudHeartTint.consume(gfx, sprite, x, y, width, height)) return true;
        return dorneno$replaceDecorSprite(gfx, sprite, x, y, width, height);
    }

    private static boolean dorneno$replaceDecorSprite(class_332 gfx, class_2960 sprite,
            int x, int y, int width, int height) {
        // Sprites that are not flagged for suppression return false, so vanilla draws them
        // unchanged.
        if (!CustomGuiSupport.shouldSuppressDecorSprite(sprite)) return false;
        String path = sprite.method_12832();

        // Hotbar sprites are checked before the general style lookup. If the hotbar style is null,
        // the vanilla sprite is kept; there is no fallback to the current screen style.
        if (CustomGuiSupport.isRestylingHotbar() && CustomGuiSupport.isHotbarSprite(path)) {
            CustomGuiSupport.Style hotbarStyle = CustomGuiSupport.hotbarStyleOrNull();
            if (hotbarStyle == null) return false;
            return dorneno$replaceHotbarSprite(gfx, path, x, y, width, height, hotbarStyle);
        }

        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        if (style == null) return false;

        // A scroller becomes a panel inset by 1px on each side, with a dimmer fill when the path
        // contains "disabled". A 4x1 grip line is then drawn at its centre. For example, x=10,
        // y=20, width=12, height=15 gives a panel from x 11 to 21 and a grip from x 14 to 18, y 27
        // to 28.
        if (path.startsWith("container/") && path.contains("scroller")) {
            PerformanceSurface.panel(gfx, x + 1, y, x + width - 1, y + height, 3,
                    path.contains("disabled") ? 0x50495866 : 0xC07894B0, 0x60B9D1E8, 1);
            gfx.method_25294(x + width / 2 - 2, y + height / 2,
                    x + width / 2 + 2, y + height / 2 + 1, 0xA0E4EDF6);
            return true;
        }
        // overlay_recipe is left out of this branch so it reaches the widget-chrome branch below.
        // Reordering these checks would change how that sprite is drawn.
        if (CustomGuiSupport.isRecipeBookSlotSprite(path)
                || (CustomGuiSupport.isRecipeBookOverlaySprite(path)
                    && !path.equals("recipe_book/overlay_recipe"))) {
            VanillaGuiRenderer.drawRecipeSlotChrome(gfx, x, y, width, height, style);
            return true;
        }
        if (path.equals("recipe_book/overlay_recipe")) {
            VanillaGuiRenderer.drawWidgetChrome(gfx, x, y, width, height, false, true, style);
            return true;
        }
        if (CustomGuiSupport.isRecipeBookTabSprite(path)) {
            // These are substring tests, so any path containing "selected" is drawn as selected.
            boolean selected = path.contains("selected");
            VanillaGuiRenderer.drawRecipeBookTab(gfx, x, y, width, height, selected, style);
            return true;
        }
        if (CustomGuiSupport.isRecipeBookFilterSprite(path)) {
            boolean hovered = path.contains("highlighted");
            // Filter state comes from the path: "highlighted" means hovered, and a missing
            // "disabled" means active.
            boolean active = !path.contains("disabled");
            VanillaGuiRenderer.drawRecipeFilterButton(gfx, x, y, width, height, sprite, hovered, active, style);
            return true;
        }
        if (CustomGuiSupport.isSlotHighlightSprite(path)) {
            VanillaGuiRenderer.drawSlotHighlight(gfx, sprite, x, y, width, height, style);
            return true;
        }
        // Any other suppressed sprite is still cancelled, but nothing is drawn in its place.
        return true;
    }

    private static boolean dorneno$replaceHotbarSprite(class_332 gfx, String path,
            int x, int y, int width, int height, CustomGuiSupport.Style style) {
        // Only these four exact paths are redrawn. Any other hotbar path returns false and is
        // drawn by vanilla.
        switch (path) {
            case "hud/hotbar" -> VanillaGuiRenderer.drawHotbarBackground(gfx, x, y, width, height, style);
            case "hud/hotbar_selection" -> VanillaGuiRenderer.drawHotbarSelection(gfx, x, y, width, height, style);
            case "hud/hotbar_offhand_left" -> VanillaGuiRenderer.drawHotbarOffhand(gfx, x, y, width, height, true, style);
            case "hud/hotbar_offhand_right" -> VanillaGuiRenderer.drawHotbarOffhand(gfx, x, y, width, height, false, style);
            default -> { return false; }
        }
        return true;
    }

    /**
     * ordinal = 2 picks the third int parameter in the IIIZ descriptor, and it is rewritten at
     * HEAD before the method body reads it.
     */
    @ModifyVariable(method = "method_51433(Lnet/minecraft/class_327;Ljava/lang/String;" +
            "IIIZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int dorneno$remapLabelColorString(int color) {
        return VanillaGuiRenderer.remapLabelColor(color);
    }

    /**
     * This applies the same third-int remap for the overload taking a class_5481.
     */
    @ModifyVariable(method = "method_51430(Lnet/minecraft/class_327;Lnet/minecraft/class_5481;" +
            "IIIZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int dorneno$remapLabelColorSequence(int color) {
        return VanillaGuiRenderer.remapLabelColor(color);
    }

    /**
     * This applies the same third-int remap for the overload taking a class_2561.
     */
    @ModifyVariable(method = "method_51439(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;" +
            "IIIZ)V", at = @At("HEAD"), argsOnly = true, ordinal = 2)
    private int dorneno$remapLabelColorComponent(int color) {
        return VanillaGuiRenderer.remapLabelColor(color);
    }
}
