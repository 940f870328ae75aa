package dorneno.ddrx.client.render;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_437;
import net.minecraft.class_465;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.GuiColorMode;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.client.mixin.accessor.AbstractContainerScreenAccessor;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CustomGuiModule;
import dorneno.ddrx.client.ui.DorneNoScreen;

/**
 * Reads the <b>Custom GUI</b> module's colour/transparency settings and decides which vanilla
 * sprites and blits the restyle replaces on container screens and the hotbar.
 */
@Environment(EnvType.CLIENT)
public final class CustomGuiSupport {

    private CustomGuiSupport() {
    }

    /** A snapshot of the Custom GUI module's style settings. */
    @Environment(EnvType.CLIENT)
    public record Style(GuiColorMode colorMode, RenderStyle renderStyle, int mainColor, int accentColor,
                        int cursorColor, int backgroundOpacity, boolean blurEnabled,
                        boolean smoothHotbarSelection) {

        /** Whether this style draws nothing of its own. */
        public boolean isFullyVanilla() {
            return false;
        }

        /** Whether the style replaces the vanilla background. */
        public boolean replacesVanillaBackground() {
            return !isFullyVanilla();
        }

        /** Whether panels use Liquid Glass (never in the performance style). */
        public boolean usesGpuGlass() {
            return renderStyle != RenderStyle.PERFORMANCE && LiquidGlassCompats.get().isActive();
        }

        /** The panel colour as a packed {@code 0xAARRGGBB} for the current colour mode, with alpha from the background opacity. */
        public int panelColor() {
            int base = switch (colorMode) {
                case CLASSIC -> PanelRenderer.defaultColorFor(renderStyle);
                case DARK -> darkMainColor(renderStyle);
                case CUSTOM -> mainColor;
            };
            int opacity = Math.max(0, Math.min(100, backgroundOpacity));
            return ColorUtil.withAlpha(base, Math.round(opacity * 2.55f));
        }

        private static int darkMainColor(RenderStyle renderStyle) {
            return switch (renderStyle) {
                case PERFORMANCE -> 0xE012161C;
                case NORMAL -> 0xA0181E28;
                case EPIC -> 0x50182028;
            };
        }
    }

    /**
     * The effective style from the {@code custom_gui} module's live config, or {@code null} when the
     * module is missing or switched off (its config's {@code enabled} flag).
     */
    public static Style current() {
        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        if (module == null) return null;
        ModuleConfig cfg = module.config();
        if (!cfg.enabled) return null;
        return new Style(
                CustomGuiModule.colorMode(cfg),
                UiGraphicsStatus.effective(cfg.renderStyle),
                CustomGuiModule.mainColor(cfg),
                CustomGuiModule.accentColor(cfg),
                CustomGuiModule.cursorColor(cfg),
                CustomGuiModule.backgroundOpacity(cfg),
                ConfigManager.get().blurEnabled,
                CustomGuiModule.smoothInventory(cfg));
    }

    /**
     * The style to paint for a container screen, or {@code null} for other screens, for a
     * {@link DorneNoScreen}, or when nothing is restyled.
     */
    public static Style forScreen(class_437 screen) {
        if (!(screen instanceof class_465<?>)) return null;
        if (screen instanceof DorneNoScreen) return null;
        Style style = current();
        return style == null || style.isFullyVanilla() ? null : style;
    }

    /** Whether the current screen is a container screen being restyled. */
    public static boolean isRestylingCurrentScreen() {
        class_310 mc = class_310.method_1551();
        return mc != null && forScreen(mc.field_1755) != null;
    }

    /** The current screen's style, or {@code null} when it is not restyled. */
    public static Style currentStyleOrNull() {
        class_310 mc = class_310.method_1551();
        return mc == null ? null : forScreen(mc.field_1755);
    }

    /** The current style when the module's <b>Hotbar Style</b> is on, otherwise {@code null}. */
    public static Style hotbarStyleOrNull() {
        Style style = current();
        if (style == null) return null;
        CustomGuiModule module = (CustomGuiModule) OverlayModuleRegistry.byId("custom_gui");
        return (module != null && CustomGuiModule.hotbarStyle(module.config())) ? style : null;
    }

    /** Whether a hotbar restyle is in progress and the <b>Hotbar Style</b> is on. */
    public static boolean isRestylingHotbar() {
        return restylingHotbar && hotbarStyleOrNull() != null;
    }

    private static boolean restylingHotbar;

    /** Marks the start of a hotbar restyle. */
    public static void beginHotbarRestyle() { restylingHotbar = true; }

    public static void endHotbarRestyle() { restylingHotbar = false; }

    /** Nesting depth of render pass-through sections. */
    private static int passThrough;

    /** Enters a render pass-through section. */
    public static void beginPassThrough() { passThrough++; }

    public static void endPassThrough() { if (passThrough > 0) passThrough--; }

    public static boolean isPassThrough() { return passThrough > 0; }

    /** Per-blit suppression of the container background, armed for one container screen's render pass. */
    private static boolean suppressContainerBlit;
    private static class_465<?> suppressScreen;

    /**
     * Whether to drop this sprite draw: the hotbar sprites while the hotbar is restyled, and
     * scrollers, anvil text fields, slot highlights and recipe-book sprites on a restyled container screen.
     */
    public static boolean shouldSuppressDecorSprite(class_2960 sprite) {
        if (sprite == null) return false;
        if (isRestylingHotbar() && isHotbarSprite(sprite.method_12832())) return true;
        if (!isRestylingCurrentScreen()) return false;
        String path = sprite.method_12832();
        return (path.startsWith("container/") && path.contains("scroller"))
                || path.equals("container/anvil/text_field")
                || path.equals("container/anvil/text_field_disabled")
                || path.equals("container/slot_highlight_back")
                || path.equals("container/slot_highlight_front")
                || isRecipeBookSlotSprite(path)
                || isRecipeBookTabSprite(path)
                || isRecipeBookFilterSprite(path)
                || isRecipeBookOverlaySprite(path);
    }

    /** The slot hover-highlight sprites. */
    public static boolean isSlotHighlightSprite(String path) {
        return path != null && (path.equals("container/slot_highlight_back")
                || path.equals("container/slot_highlight_front"));
    }

    /** The hotbar sprites. */
    public static boolean isHotbarSprite(String path) {
        if (path == null) return false;
        return path.equals("hud/hotbar")
                || path.equals("hud/hotbar_selection")
                || path.equals("hud/hotbar_offhand_left")
                || path.equals("hud/hotbar_offhand_right");
    }

    /** The recipe book's slot sprites ({@code recipe_book/slot_*}). */
    public static boolean isRecipeBookSlotSprite(String path) {
        return path != null && path.startsWith("recipe_book/slot_");
    }

    /** The recipe book's tabs ({@code recipe_book/tab[_selected]}). */
    public static boolean isRecipeBookTabSprite(String path) {
        return path != null && (path.equals("recipe_book/tab") || path.equals("recipe_book/tab_selected"));
    }

    /** The recipe book's filter buttons (normal + furnace). */
    public static boolean isRecipeBookFilterSprite(String path) {
        if (path == null) return false;
        return path.startsWith("recipe_book/filter_") || path.startsWith("recipe_book/furnace_filter_");
    }

    /** The recipe book's page arrow sprites. */
    public static boolean isRecipeBookPageSprite(String path) {
        if (path == null) return false;
        return path.equals("recipe_book/page_forward") || path.equals("recipe_book/page_forward_highlighted")
                || path.equals("recipe_book/page_backward") || path.equals("recipe_book/page_backward_highlighted");
    }

    /** The recipe overlay frame ({@code overlay_recipe}) and the crafting/furnace overlay sprites. */
    public static boolean isRecipeBookOverlaySprite(String path) {
        if (path == null) return false;
        return path.equals("recipe_book/overlay_recipe")
                || path.startsWith("recipe_book/crafting_overlay")
                || path.startsWith("recipe_book/furnace_overlay");
    }

    /** The recipe book panel texture {@code recipe_book.png}. */
    public static boolean isRecipeBookPanelTexture(class_2960 texture) {
        return texture != null && texture.method_12832().equals("textures/gui/recipe_book.png");
    }

    /** Arms per-blit suppression of the container background around one container screen's render pass. */
    public static void beginSuppressContainerBlit(class_465<?> screen) {
        suppressContainerBlit = true;
        suppressScreen = screen;
    }

    public static void endSuppressContainerBlit() {
        suppressContainerBlit = false;
        suppressScreen = null;
    }

    /**
     * Whether to drop this blit — it is the container background (full image width, on the
     * container's x and within its vertical bounds, with a small tolerance).
     */
    public static boolean shouldSuppressContainerBlit(int x, int y, int blitWidth, int blitHeight) {
        if (!suppressContainerBlit || suppressScreen == null || blitWidth <= 0 || blitHeight <= 0) return false;
        AbstractContainerScreenAccessor accessor = (AbstractContainerScreenAccessor) suppressScreen;
        int left = accessor.dorneno$getLeftPos();
        int top = accessor.dorneno$getTopPos();
        int imageWidth = accessor.dorneno$getImageWidth();
        int imageHeight = accessor.dorneno$getImageHeight();
        if (blitWidth != imageWidth || Math.abs(x - left) > 4) return false;
        return y >= top - 2 && y + blitHeight <= top + imageHeight + 2;
    }
}
