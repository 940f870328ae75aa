// Stand-in for Minecraft's TitleScreen (class_442), not the game: shows the game's version; Escape does not leave it.
package net.minecraft;

import net.fabricmc.loader.api.FabricLoader;

public class class_442 extends class_437 {
    public class_442() {
        super(class_2561.method_43471("narrator.screen.title"));
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        String version = FabricLoader.getInstance().getModContainer("minecraft")
                .map(mod -> mod.getMetadata().getVersion().getFriendlyString()).orElse("");
        context.method_51433(field_22793, "Minecraft " + version, 2, field_22790 - 10, 0xFFFFFFFF, true);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
