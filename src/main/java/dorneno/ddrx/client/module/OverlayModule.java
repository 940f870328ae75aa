/*
 * Base class for overlay modules. Each module has a fixed id, and its config is fetched from
 * ConfigManager by that id on every call instead of being stored. Subclasses must supply
 * displayName, measure and render. The remaining methods are overridable defaults for how the
 * module appears in the browser, the detail preview and the layout.
 */
package dorneno.ddrx.client.module;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;

@Environment(EnvType.CLIENT)
public abstract class OverlayModule {
    private final String id;

    protected OverlayModule(String id) {
        this.id = id;
    }

    public final String id() {
        return this.id;
    }

    public abstract class_2561 displayName();

    public class_2561 description() {
        return class_2561.method_43473();
    }

    public boolean isHudElement() {
        return true;
    }

    public boolean isShownInBrowser() {
        return true;
    }

    public List<OverlayModule> previewModules() {
        // The default preview holds only this module, and only when showsDetailPreview is true,
        // which by default follows isHudElement.
        return this.showsDetailPreview() ? List.of(this) : List.of();
    }

    public List<OverlayModule> linkedSettingsModules() {
        return List.of(this);
    }

    public void setEnabled(boolean enabled) {
        // Writes the flag into every linked module's config; by default that is only this module,
        // but an override lets one switch enable several.
        for (OverlayModule module : this.linkedSettingsModules()) {
            module.config().enabled = enabled;
        }
    }

    public boolean showsDetailPreview() {
        return this.isHudElement();
    }

    public boolean isPositionable() {
        return true;
    }

    public boolean isScalable() {
        return true;
    }

    public boolean usesSharedOverlayPass() {
        return true;
    }

    public ModuleAvailability availability() {
        return ModuleAvailability.AVAILABLE;
    }

    public List<ColorSlot> colorSlots() {
        return List.of();
    }

    public boolean showsColorSlotsInDetail() {
        return true;
    }

    public final ModuleConfig config() {
        // Looked up through ConfigManager.get() on each call by this module's id.
        return ConfigManager.get().moduleConfig(this.id);
    }

    /**
     * Must return the size that render will draw for the given font and config.
     */
    public abstract ModuleSize measure(class_327 font, ModuleConfig cfg);

    public abstract void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig cfg);

    public void tick() {}

    public void buildExtraSettings(SettingsRowHost host, ModuleConfig cfg) {}
}
