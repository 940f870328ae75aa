/*
 * Restyles the tab sprites drawn in method_2468 of class_481. Each method_52706 call is wrapped:
 * if CustomGuiSupport returns no Style for this screen, the original call draws the sprite.
 * Otherwise VanillaGuiRenderer draws the tab at the same rectangle and the original draw is
 * skipped.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_481;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_481.class)
public abstract class CreativeModeInventoryScreenCustomGuiMixin {
    @WrapOperation(
            method = "method_2468",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V")
    )
    private void dorneno$glassCreativeTab(
            class_332 gfx, RenderPipeline pipeline, class_2960 sprite,
            int x, int y, int width, int height,
            Operation<Void> original) {
        // The cast through Object is needed because the mixin class is not a subtype of class_481
        // at compile time, although it is merged into that class at runtime.
        CustomGuiSupport.Style style = CustomGuiSupport.forScreen((class_481) (Object) this);
        if (style == null) {
            original.call(gfx, pipeline, sprite, x, y, width, height);
            return;
        }
        String path = sprite.method_12832();
        // Both flags come from substring tests on the sprite path. A path containing both
        // "selected" and "tab_top" gives selected=true and topRow=true. A path containing neither
        // draws an unselected tab with topRow=false.
        boolean selected = path.contains("selected");
        boolean topRow = path.contains("tab_top");
        VanillaGuiRenderer.drawCreativeTab(gfx, x, y, width, height, selected, topRow, style);
    }
}
