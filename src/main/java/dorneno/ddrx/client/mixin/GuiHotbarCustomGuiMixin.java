/*
 * Wraps method_1759 of class_329 in CustomGuiSupport hotbar restyle calls. Begin runs at entry
 * only when a hotbar style is set, and end runs at every normal return.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.render.CustomGuiSupport;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public abstract class GuiHotbarCustomGuiMixin {
    @Inject(method = "method_1759", at = @At("HEAD"))
    private void dorneno$beginHotbarRestyle(class_332 gfx, class_9779 deltaTracker, CallbackInfo ci) {
        if (CustomGuiSupport.hotbarStyleOrNull() != null) CustomGuiSupport.beginHotbarRestyle();
    }

    @Inject(method = "method_1759", at = @At("RETURN"))
    private void dorneno$endHotbarRestyle(class_332 gfx, class_9779 deltaTracker, CallbackInfo ci) {
        // Called unconditionally, even when begin was skipped, so endHotbarRestyle must tolerate
        // having no matching begin.
        CustomGuiSupport.endHotbarRestyle();
    }
}
