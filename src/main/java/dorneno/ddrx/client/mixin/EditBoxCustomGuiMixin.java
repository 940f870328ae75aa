/*
 * Adds custom chrome to class_342 rendering through two hooks on method_48579. At the method head,
 * VanillaGuiRenderer draws the chrome when CustomGuiSupport reports a current style and
 * method_1885 returns true. Later, each method_52706 sprite draw in the same method is dropped
 * while CustomGuiSupport reports that the current screen is being restyled. The two hooks use
 * separate CustomGuiSupport checks, so the chrome and the skipped sprite are decided
 * independently.
 */
package dorneno.ddrx.client.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_342;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_342.class)
public abstract class EditBoxCustomGuiMixin {
    @Shadow public abstract boolean method_1885();
    @Shadow public abstract boolean method_1851();

    @Inject(method = "method_48579", at = @At("HEAD"))
    private void dorneno$drawFieldChrome(class_332 gfx, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        // A null style or a false method_1885 leaves rendering entirely to the original method
        // body.
        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        if (style == null || !this.method_1885()) {
            return;
        }
        class_342 self = (class_342) (Object) this;
        // The values from method_46426, method_46427, method_25368 and method_25364 are passed in
        // that order. The last argument is the negation of method_1851.
        VanillaGuiRenderer.drawFieldChrome(
                gfx,
                self.method_46426(),
                self.method_46427(),
                self.method_25368(),
                self.method_25364(),
                style,
                !this.method_1851());
    }

    /**
     * Setting require = 0 lets the mixin apply without error if method_48579 contains no matching
     * method_52706 call. In that case only the chrome injection above takes effect.
     */
    @WrapOperation(
            method = "method_48579",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_52706(Lcom/mojang/blaze3d/pipeline/RenderPipeline;Lnet/minecraft/class_2960;IIII)V"),
            require = 0
    )
    private void dorneno$skipVanillaFieldSprite(class_332 gfx, RenderPipeline pipeline, class_2960 sprite,
                                               int x, int y, int width, int height, Operation<Void> original) {
        // Returning without calling original suppresses this sprite draw completely.
        if (CustomGuiSupport.isRestylingCurrentScreen()) {
            return;
        }
        original.call(gfx, pipeline, sprite, x, y, width, height);
    }
}
