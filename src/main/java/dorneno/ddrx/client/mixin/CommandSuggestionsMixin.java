/*
 * Replaces each read of class_437.field_22790 inside method_23920 and method_44932 with a value
 * taken from the field_21599 widget. This happens only when field_21605 is set.
 */
package dorneno.ddrx.client.mixin;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_342;
import net.minecraft.class_437;
import net.minecraft.class_4717;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Environment(EnvType.CLIENT)
@Mixin(class_4717.class)
public abstract class CommandSuggestionsMixin {
    @Shadow @Final class_342 field_21599;
    @Shadow @Final boolean field_21605;

    @Redirect(method = {"method_23920", "method_44932"}, at = @At(value = "FIELD", target = "Lnet/minecraft/class_437;field_22790:I", opcode = Opcodes.GETFIELD))
    private int dorneno$anchorSuggestionsToInput(class_437 screen) {
        // Example: if field_21599.method_46427() returns 200, both methods read 212 instead of the
        // screen's field. A null widget or a false flag falls back to the screen's real value.
        if (this.field_21605 && this.field_21599 != null) {
            return this.field_21599.method_46427() + 12;
        }
        return screen.field_22790;
    }
}
