/*
 * Adds a NameBadge prefix to the name that class_355's method_1918 returns for a class_640 entry,
 * but only when NameBadge.shouldShow accepts that entry; otherwise the returned name is left as
 * vanilla computed it.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_355;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import dorneno.ddrx.client.nametag.NameBadge;

@Mixin(class_355.class)
@Environment(EnvType.CLIENT)
public abstract class PlayerTabOverlayMixin {
    @Inject(method = "method_1918", at = @At("RETURN"), cancellable = true)
    private void dorneno$badge(class_640 info, CallbackInfoReturnable<class_2561> cir) {
        if (!NameBadge.shouldShow(info)) return;
        cir.setReturnValue(NameBadge.prefix(cir.getReturnValue()));
    }
}
