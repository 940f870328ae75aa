// Stand-in for Fabric API's KeyBindingHelper, not Fabric: adds a mod's key binding to the game options.
package net.fabricmc.fabric.api.client.keybinding.v1;

import net.minecraft.class_304;
import net.minecraft.class_310;

public final class KeyBindingHelper {
    private KeyBindingHelper() {
    }

    public static class_304 registerKeyBinding(class_304 binding) {
        class_310.method_1551().field_1690.allKeys.add(binding);
        return binding;
    }
}
