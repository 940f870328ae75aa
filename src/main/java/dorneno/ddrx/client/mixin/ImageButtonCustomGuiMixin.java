/*
 * Takes over drawing of class_344 buttons while a CustomGuiSupport style is active. It resolves
 * the button's current sprite from field_45356 and sends recipe-book sprites to
 * drawRecipeBookButton and all others to drawImageButton. It then cancels method_75752. When there
 * is no style or no sprite, the original drawing runs.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_344;
import net.minecraft.class_8666;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

@Environment(EnvType.CLIENT)
@Mixin(class_344.class)
public abstract class ImageButtonCustomGuiMixin {

    @Shadow @Final protected class_8666 field_45356;

    @Inject(method = "method_75752",
            at = @At("HEAD"), cancellable = true)
    private void dorneno$glassImageButton(class_332 gfx, int mouseX, int mouseY, float partialTick,
                                         CallbackInfo ci) {
        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        if (style == null) return;
        // Cast through Object because the mixin class is not declared as a subtype of class_344.
        class_344 self = (class_344) (Object) this;
        // The sprite is picked from two button states, method_37303 and method_25367. The second
        // state is also passed on to the renderer.
        class_2960 sprite = this.field_45356.method_52729(self.method_37303(), self.method_25367());
        if (sprite == null) return;
        String path = sprite.method_12832();
        // Matches on prefix only, so a path such as recipe_book/button_highlighted also takes this
        // branch.
        if (path.startsWith("recipe_book/button")) {
            VanillaGuiRenderer.drawRecipeBookButton(
                    gfx, self.method_46426(), self.method_46427(),
                    self.method_25368(), self.method_25364(),
                    self.method_25367(), self.field_22763, style);
        } else {
            VanillaGuiRenderer.drawImageButton(
                    gfx, self.method_46426(), self.method_46427(),
                    self.method_25368(), self.method_25364(),
                    sprite, self.method_25367(), self.field_22763, style);
        }
        // Reached only after one of the custom renderers has drawn. The earlier returns leave the
        // original drawing in place.
        ci.cancel();
    }
}
