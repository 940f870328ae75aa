/*
 * Invoker bridges that call method_37063 and method_37066 on class_437; the generic add returns
 * the type it was given, so callers keep the concrete widget type.
 */
package dorneno.ddrx.client.mixin.accessor;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_364;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Environment(EnvType.CLIENT)
@Mixin(class_437.class)
public interface ScreenWidgetsAccessor {
    @Invoker("method_37063")
    <T extends class_364> T dorneno$addRenderableWidget(T widget);

    @Invoker("method_37066")
    void dorneno$removeWidget(class_364 widget);
}
