/*
 * Opens a render mod's video settings screen through reflection, so neither mod is needed at
 * compile time. VulkanMod is tried first, then Sodium, and the vanilla video options screen is
 * used when neither probe matches or reflection does not yield a screen. Candidate class names are
 * tried in array order. A missing class moves on silently, while any other failure is noted in the
 * diagnostics log before the next name.
 */
package dorneno.ddrx.client.compat.video;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_446;

import dorneno.ddrx.client.compat.DiagnosticsLog;
import dorneno.ddrx.client.compat.RenderBackendProbe;

/** Opens the active render mod's own video-settings GUI, falling back to vanilla. */
@Environment(EnvType.CLIENT)
public final class VideoSettingsScreens {

    /**
     * Two names cover the Sodium options GUI under either package, tried in this order.
     */
    private static final String[] SODIUM_GUI = {
            "net.caffeinemc.mods.sodium.client.gui.SodiumOptionsGUI",
            "me.jellysquid.mods.sodium.client.gui.SodiumOptionsGUI" };

    private static final String[] VULKAN_GUI = {
            "net.vulkanmod.config.gui.VOptionScreen" };

    private VideoSettingsScreens() {}

    /** Opens the preferred video-settings screen, vanilla as last resort. */
    public static boolean open(class_437 parent) {
        class_310 minecraft = class_310.method_1551();
        // Without a client instance nothing is opened and false is returned; otherwise the method
        // returns true, because vanilla is the last resort.
        if (minecraft == null) return false;

        // VulkanMod is checked before Sodium, so if both probes report true, the VulkanMod screen
        // wins.
        if (RenderBackendProbe.hasVulkan() && openVulkan(minecraft, parent)) return true;
        if (RenderBackendProbe.hasSodium() && openSodium(minecraft, parent)) return true;

        openVanilla(minecraft, parent);
        return true;
    }

    private static boolean openSodium(class_310 minecraft, class_437 parent) {
        for (String className : SODIUM_GUI) {
            try {
                Class<?> gui = Class.forName(className);
                Method create = gui.getMethod("createScreen", class_437.class);
                // createScreen is called as a static method with a null receiver; if the result is
                // not a class_437, the loop moves on without logging.
                Object screen = create.invoke(null, parent);
                if (screen instanceof class_437 next) {
                    minecraft.method_1507(next);
                    return true;
                }
            } catch (ClassNotFoundException ignored) {
                // try next
            } catch (Throwable t) {
                DiagnosticsLog.note("Sodium video settings GUI failed: " + t.getMessage());
            }
        }
        return false;
    }

    private static void openVanilla(class_310 minecraft, class_437 parent) {
        minecraft.method_1507(new class_446(parent, minecraft, minecraft.field_1690));
    }

    private static boolean openVulkan(class_310 minecraft, class_437 parent) {
        for (String className : VULKAN_GUI) {
            try {
                Class<?> gui = Class.forName(className);
                class_2561 title = class_2561.method_43471("options.videoTitle");
                try {
                    // A (title, parent) constructor is tried first, then a parent-only one; if
                    // that is also missing, its exception reaches the outer handler and is noted.
                    Constructor<?> ctor = gui.getConstructor(class_2561.class, class_437.class);
                    minecraft.method_1507((class_437) ctor.newInstance(title, parent));
                    return true;
                } catch (NoSuchMethodException noTitleCtor) {
                    Constructor<?> ctor = gui.getConstructor(class_437.class);
                    minecraft.method_1507((class_437) ctor.newInstance(parent));
                    return true;
                }
            } catch (ClassNotFoundException ignored) {
                // try next
            } catch (Throwable t) {
                DiagnosticsLog.note("VulkanMod video settings GUI failed: " + t.getMessage());
            }
        }
        return false;
    }
}
