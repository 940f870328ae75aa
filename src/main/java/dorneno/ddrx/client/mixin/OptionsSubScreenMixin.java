/*
 * Applies the same styling hooks to class_4667. After its method_25426 init returns, the screen is
 * registered with VanillaMenuTransition, and VanillaMenuLayout hides the vanilla titles when
 * VanillaMenuStyle is enabled. Background and main render calls go to VanillaMenuRenderer, and the
 * original method is cancelled whenever it reports that it drew.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_4667;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.ui.VanillaMenuLayout;
import dorneno.ddrx.client.ui.VanillaMenuRenderer;
import dorneno.ddrx.client.ui.VanillaMenuStyle;
import dorneno.ddrx.client.ui.VanillaMenuTransition;

@Environment(EnvType.CLIENT)
@Mixin(value = class_4667.class, priority = 2000)
public abstract class OptionsSubScreenMixin extends class_437 {

    protected OptionsSubScreenMixin() {
        super(class_2561.method_43473());
    }

    @Inject(method = "method_25426", at = @At("RETURN"))
    private void dorneno$styleSubmenu(CallbackInfo ci) {
        // onInit runs whatever the style flag says, so the transition state is refreshed on every
        // init even while styling is off.
        VanillaMenuTransition.of(this).onInit();
        if (VanillaMenuStyle.enabled()) {
            VanillaMenuLayout.hideVanillaTitles(this);
        }
    }

    @Inject(method = "method_25420", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyledBackground(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        if (VanillaMenuRenderer.drawStyledBackground(this, gfx)) ci.cancel();
    }

    @Inject(method = "method_25394", at = @At("HEAD"), cancellable = true)
    private void dorneno$renderStyled(class_332 gfx, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The lambda gives the renderer class_437's own method_25394 to call; a true result skips
        // the class_4667 render body.
        if (VanillaMenuRenderer.renderStyled(this, gfx, mouseX, mouseY, delta, () -> super.method_25394(gfx, mouseX, mouseY, delta))) ci.cancel();
    }
}
