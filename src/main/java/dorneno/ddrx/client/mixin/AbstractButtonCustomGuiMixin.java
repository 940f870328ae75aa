/*
 * Head-injects into class_4264.method_75794. When CustomGuiSupport has a current style,
 * VanillaGuiRenderer.drawWidgetChrome draws the button and the original body is skipped; otherwise
 * vanilla drawing runs untouched.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_332;
import net.minecraft.class_4264;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;
import dorneno.ddrx.client.render.VanillaGuiRenderer;

/** Glass button chrome while a custom GUI style is active. */
@Environment(EnvType.CLIENT)
@Mixin(class_4264.class)
public abstract class AbstractButtonCustomGuiMixin {

    @Inject(method = "method_75794", at = @At("HEAD"), cancellable = true)
    private void dorneno$glassDefaultButton(class_332 gfx, CallbackInfo ci) {
        // The style is looked up on every call, so a style change applies on the next draw.
        CustomGuiSupport.Style style = CustomGuiSupport.currentStyleOrNull();
        if (style == null) return;

        class_4264 self = (class_4264) (Object) this;
        VanillaGuiRenderer.drawWidgetChrome(
            gfx,
            self.method_46426(),
            self.method_46427(),
            self.method_25368(),
            self.method_25364(),
            self.method_25367(),
            self.field_22763,
            style
        );
        // Cancelling stops vanilla from drawing over the chrome just drawn.
        ci.cancel();
    }
}
