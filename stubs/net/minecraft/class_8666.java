// Stand-in for Minecraft's ButtonTextures (class_8666), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The four sprites of a textured button: enabled or not, focused or not. */
public record class_8666(class_2960 enabled, class_2960 disabled, class_2960 enabledFocused, class_2960 disabledFocused) {
    public class_2960 method_52729(boolean enabled, boolean focused) {
        if (enabled) {
            return focused ? enabledFocused : this.enabled;
        }
        return focused ? disabledFocused : disabled;
    }
}
