/*
 * Wraps one texture draw call inside class_507's method_25394. When a custom GUI style is active
 * and the texture is the recipe-book panel, VanillaGuiRenderer draws the panel background in its
 * place; every other call goes through unchanged.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_507;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Mixin(value = class_507.class)
@Environment(EnvType.CLIENT)
public abstract class RecipeBookComponentCustomGuiMixin {
    @WrapOperation(
            method = "method_25394",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_25290(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIFFIIII)V")
    )
    private void dorneno$restyleRecipeBookPanel(
            class_332 gfx,
            RenderPipeline pipeline,
            class_2960 texture,
            int x,
            int y,
            float u,
            float v,
            int width,
            int height,
            int texWidth,
            int texHeight,
            Operation<Void> original
    ) {
        // The style is null when no custom GUI is active; both conditions must hold, otherwise the
        // original draw runs.
        var style = CustomGuiSupport.currentStyleOrNull();
        if (style != null && CustomGuiSupport.isRecipeBookPanelTexture(texture)) {
            // Takes corner coordinates instead of a size; e.g. x=10, y=20, width=147, height=166
            // becomes (10, 20) to (157, 186), and the UV and texture-size arguments go unused.
            VanillaGuiRenderer.drawRecipeBookBackground(
                    gfx,
                    style,
                    x,
                    y,
                    x + width,
                    y + height
            );
            return;
        }
        original.call(gfx, pipeline, texture, x, y, u, v, width, height, texWidth, texHeight);
    }
}
