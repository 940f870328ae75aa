/*
 * Adds a saturation display at the end of class_329's method_58477; SaturationModule draws it only
 * while the saturation module is enabled in the config.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1657;
import net.minecraft.class_329;
import net.minecraft.class_332;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.impl.SaturationModule;

@Mixin(class_329.class)
@Environment(EnvType.CLIENT)
public abstract class SaturationHudMixin {
    /**
     * TAIL places this draw after vanilla's own drawing in that method, and the y and right values
     * are forwarded so the display lines up with it.
     */
    @Inject(method = "method_58477", at = @At("TAIL"))
    private void dorneno$saturation(class_332 g, class_1657 player, int y, int right, CallbackInfo ci) {
        if (ConfigManager.get().moduleConfig("saturation").enabled) {
            SaturationModule.drawHud(g, right, y, player);
        }
    }
}
