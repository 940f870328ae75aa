/*
 * Tile of fixed size that a screen draws and hit-tests itself, since it is not a widget.
 * method_25394 takes screen mouse coordinates and handleClick takes coordinates relative to the
 * tile. The bottom TOGGLE_ZONE pixels form a strip holding the on/off switch, or the subtitle when
 * the module is unavailable. The enabled flag is the only mutable state: handleClick flips it and
 * the next draw shows it. In the glass register pass only the panel outline is drawn.
 */
package dorneno.ddrx.client.ui.widget;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import dorneno.ddrx.client.render.DorneNoFonts;
import dorneno.ddrx.client.render.MenuChromeRenderer;
import dorneno.ddrx.client.render.liquidglass.LiquidGlassUiPass;
import dorneno.ddrx.client.ui.UiChrome;

/**
 * One module tile of the mod browser: icon and title above an on/off switch strip.
 * A click on the strip toggles the module, anywhere else opens its detail screen.
 */
@Environment(EnvType.CLIENT)
public final class ModTile {

    /**
     * Height of the bottom strip; both drawing and handleClick use it, so the drawn switch and its
     * click area stay aligned.
     */
    private static final int TOGGLE_ZONE = 16;
    private static final int SWITCH_W = 22;
    private static final int SWITCH_H = 10;

    private final int x;
    private final int y;
    private final int w;
    private final int h;
    private final class_2561 title;
    private final IconButton.IconPainter icon;
    private final boolean available;
    private final class_2561 subtitle;
    private final Consumer<Boolean> onToggle;
    private final Runnable onOpen;
    /**
     * Starts from the constructor value and after that changes only through handleClick; nothing
     * here reads it back from onToggle's target.
     */
    private boolean enabled;

    public ModTile(int x, int y, int w, int h, class_2561 title, IconButton.IconPainter icon, boolean enabled,
                   boolean available, class_2561 subtitle, Consumer<Boolean> onToggle, Runnable onOpen) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
        this.title = title;
        this.icon = icon;
        this.enabled = enabled;
        this.available = available;
        this.subtitle = subtitle;
        this.onToggle = onToggle;
        this.onOpen = onOpen;
    }

    public void method_25394(class_332 gfx, int mouseX, int mouseY, float partialTick) {
        // Half-open bounds: a mouse on the right or bottom edge pixel does not count as hovered.
        boolean hovered = mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
        // The blue border marks a module that is both enabled and available; every other tile gets
        // the neutral border.
        int border = enabled && available ? 0x554A8CFF : 0x30D2DEEA;
        MenuChromeRenderer.panel(gfx, x, y, x + w, y + h, 8, UiChrome.widgetFill(hovered), border, 1);
        // The register pass needs only the panel shape; the icon, title and switch are drawn in
        // the normal pass.
        if (LiquidGlassUiPass.isRegister()) {
            return;
        }

        class_327 font = class_310.method_1551().field_1772;
        int contentColor = available ? 0xFFE7EBF0 : 0x80C7CDD6;
        int iconSize = 14;
        icon.paint(gfx, x + (w - iconSize) / 2, y + 5, iconSize, contentColor);

        class_2561 label = DorneNoFonts.ui(title);
        // A title wider than w - 6 (3 px margin each side) is cut to that width by the font and
        // rebuilt from the plain string, so any styling of the original title is dropped.
        if (font.method_27525(label) > w - 6) {
            label = DorneNoFonts.ui(class_2561.method_43470(font.method_27523(title.getString(), w - 6)));
        }
        // Centred horizontally; y + 22 places the text below the 14 px icon drawn at y + 5.
        gfx.method_51439(font, label, x + (w - font.method_27525(label)) / 2, y + 22, contentColor, false);

        // Top of the switch strip: with h = 60 it is y + 44.
        int stripY = y + h - TOGGLE_ZONE;
        // An unavailable tile shows the dimmed subtitle in the strip and draws no switch.
        if (!available) {
            class_2561 note = DorneNoFonts.ui(subtitle);
            gfx.method_51439(font, note, x + (w - font.method_27525(note)) / 2, stripY + 4, 0x80C7CDD6, false);
            return;
        }
        int sx = x + (w - SWITCH_W) / 2;
        // The 22x10 switch is centred in the 16 px strip: sy = stripY + 3.
        int sy = stripY + (TOGGLE_ZONE - SWITCH_H) / 2;
        MenuChromeRenderer.panel(gfx, sx, sy, sx + SWITCH_W, sy + SWITCH_H, SWITCH_H / 2,
                enabled ? 0xD0397AEE : 0xAA2A323C, enabled ? 0x554A8CFF : 0x33FFFFFF, 1);
        int knob = SWITCH_H - 4;
        // The 6 px knob is inset 2 px: at sx + 22 - 2 - 6 = sx + 14 when enabled, and at sx + 2
        // when disabled.
        int kx = enabled ? sx + SWITCH_W - 2 - knob : sx + 2;
        MenuChromeRenderer.knob(gfx, kx, sy + 2, kx + knob, sy + 2 + knob, 0xFFFFFFFF);
    }

    /** A click at tile-local coordinates: the switch strip toggles, the rest opens. */
    public void handleClick(double localX, double localY) {
        // Nothing checks that the point is inside the tile; the caller has to make the hit test.
        // With h = 60, any localY of 44 or more counts as the strip.
        if (localY >= h - TOGGLE_ZONE) {
            if (!available) {
                // A strip click on an unavailable tile is dropped; it neither toggles the module
                // nor opens the detail screen.
                return;
            }
            // The flag is flipped before the callback, so onToggle receives the new state and the
            // next draw already shows it.
            enabled = !enabled;
            onToggle.accept(enabled);
            return;
        }
        onOpen.run();
    }
}
