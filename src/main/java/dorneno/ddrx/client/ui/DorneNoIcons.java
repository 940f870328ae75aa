/*
 * Draws small one-colour UI icons for the client screens inside a square box whose corner is (x,
 * y) and whose side is size. Most public methods pass a string grid to drawPixelIcon, which scales
 * it by a whole number and centres it on the box. Four methods, chevronLeft, chevronRight,
 * burgerMenu and power, first offer a texture to DorneNoIconTextures.drawTinted through icon().
 * They draw their procedural or grid fallback only when that call returns false. check is computed
 * from diagonal runs of squares. Nothing here changes between calls, so the methods may be called
 * in any order, and each draws only through the gfx it is given.
 */
package dorneno.ddrx.client.ui;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

import dorneno.ddrx.DorneNo;

@Environment(EnvType.CLIENT)
public final class DorneNoIcons {
    /**
     * Texture ids built by DorneNo.id from paths under textures/gui/icons. Each one is tried first
     * by icon(), and its method's fallback is drawn when drawTinted returns false. TEX_PLAY is the
     * texture tried by power().
     */
    private static final class_2960 TEX_PLAY = DorneNo.id("textures/gui/icons/play-button.png");
    private static final class_2960 TEX_ARROW_LEFT = DorneNo.id("textures/gui/icons/arrow-left.png");
    private static final class_2960 TEX_ARROW_RIGHT = DorneNo.id("textures/gui/icons/arrow-right.png");
    private static final class_2960 TEX_BURGER_MENU = DorneNo.id("textures/gui/icons/burger-menu.png");

    /**
     * Private and empty: every member is static, so no instance is needed.
     */
    private DorneNoIcons() {
    }

    /**
     * Shape of a fallback drawer. Its parameters match the public icon methods, so a method
     * reference such as burgerMenuProcedural, or a lambda wrapping drawPixelIcon with a grid, can
     * fill it.
     */
    @Environment(EnvType.CLIENT)
    private interface ProceduralIcon {
        void draw(class_332 gfx, int x, int y, int size, int color);
    }

    /**
     * Tries the texture first and runs the fallback only when drawTexture returns false, so each
     * call draws at most one of the two. Both receive the same box and colour, so a fallback lands
     * where the texture would have.
     */
    private static void icon(class_332 gfx, class_2960 texture, ProceduralIcon fallback, int x, int y, int size, int color) {
        if (!drawTexture(gfx, texture, x, y, size, color)) {
            fallback.draw(gfx, x, y, size, color);
        }
    }

    /**
     * The only place textures are drawn. It returns drawTinted's result unchanged, and icon()
     * treats false as the signal to draw its fallback.
     */
    private static boolean drawTexture(class_332 gfx, class_2960 texture, int x, int y, int size, int color) {
        return DorneNoIconTextures.drawTinted(gfx, texture, x, y, size, color);
    }

    /**
     * Box centre on one axis with integer division, so odd sizes round down: x = 10 and size = 15
     * give 17. powerProcedural uses it to place its band and bar.
     */
    private static int cx(int x, int size) {
        return x + size / 2;
    }

    private static int cy(int y, int size) {
        return y + size / 2;
    }

    /**
     * Icon grids are arrays of strings. drawPixelIcon draws one square for each '1' and skips any
     * other character. The grids in this class are 16 rows of 16 characters, so the scale works
     * out to size / 16 and the default anchor to (8, 8).
     */
    private static final String[] FPS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000110000110000",
            "0001000000111000",
            "0001000001101000",
            "0010000011000100",
            "0010000110000100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Blank rows at the top and bottom still count toward the 16-row height. The drawn cells
     * therefore keep the position they hold in the grid rather than being re-centred on their own
     * bounds.
     */
    private static final String[] PING_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000110000",
            "0000000000110000",
            "0000000110110000",
            "0000000110110000",
            "0000110110110000",
            "0000110110110000",
            "0000110110110000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] COORDINATES_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000011111100000",
            "0000011001100000",
            "0000011001100000",
            "0000011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] WASD_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000001001000000",
            "0000001001000000",
            "0000001111000000",
            "0000000000000000",
            "0111101111011110",
            "0100101001010010",
            "0100101001010010",
            "0111101111011110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] EFFECT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001111000000",
            "0000010000100000",
            "0000010000100000",
            "0000001001000000",
            "0000001001000000",
            "0000010000100000",
            "0000101000010000",
            "0000101000010000",
            "0000100110010000",
            "0000010000100000",
            "0000001111000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] CPS_PIXELS = {
            "0000000000000000",
            "0000000001000000",
            "0000000010000000",
            "0000000100000000",
            "0000000100000000",
            "0000000100000000",
            "0000001010000000",
            "0000011011000000",
            "0000011011000000",
            "0000000000000000",
            "0000011111000000",
            "0000011111000000",
            "0000001110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Each grid icon takes the box corner, the box side and a colour, and delegates to the
     * centring overload of drawPixelIcon. A size of zero or less draws nothing.
     */
    public static void fps(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FPS_PIXELS);
    }

    public static void ping(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, PING_PIXELS);
    }

    public static void coordinates(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, COORDINATES_PIXELS);
    }

    private static final String[] SHORTCUTS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0011111111111100",
            "0100000000000010",
            "0101101010110010",
            "0101001110101010",
            "0101001010101010",
            "0101101010110010",
            "0100000000000010",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void shortcuts(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SHORTCUTS_PIXELS);
    }

    private static final String[] CROSSHAIR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0011111111111100",
            "0011111111111100",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void crosshair(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CROSSHAIR_PIXELS);
    }

    private static final String[] SIMPLE_F5_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000001111000000",
            "0000001111000000",
            "0000000110000000",
            "0000011111100000",
            "0000111111110000",
            "0000111111110000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Draws SIMPLE_F5_PIXELS, which no other method reads, so editing that grid changes only this
     * icon.
     */
    public static void perspective(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SIMPLE_F5_PIXELS);
    }

    private static final String[] ZOOM_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000011110000000",
            "0000111111000000",
            "0001100001100000",
            "0011000000110000",
            "0011010000110000",
            "0011010000110000",
            "0011001000110000",
            "0001100001100000",
            "0000111111110000",
            "0000011110111000",
            "0000000000011100",
            "0000000000001110",
            "0000000000000110",
            "0000000000000000"
    };

    /**
     * search() draws this grid with its own anchor of (8.5, 8.0) instead of the grid centre. Its
     * cells therefore sit half a column left of the default placement once the scale is large
     * enough to show the shift.
     */
    private static final String[] SEARCH_FIELD_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000001100000000",
            "0000010010000000",
            "0000100001000000",
            "0000100001000000",
            "0000010010000000",
            "0000001101000000",
            "0000000000100000",
            "0000000000010000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Passes anchorCol 8.5 instead of 8.0. At size 32 with x = 0, the scale is 2 and ox = round(16
     * - 17) = -1, one pixel left of the default ox of 0. At size 16 the scale is 1 and ox =
     * round(8 - 8.5) = round(-0.5) = 0, so the shift vanishes.
     */
    public static void search(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SEARCH_FIELD_PIXELS, 8.5f, 8.0f);
    }

    public static void zoom(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ZOOM_PIXELS);
    }

    /**
     * Centring overload. It anchors the grid at its own middle, taking the column count from the
     * first row's length and the row count from the array length, then delegates.
     */
    private static void drawPixelIcon(class_332 gfx, int x, int y, int size, int color, String[] rows) {
        // This check must come before rows[0] is read: with an empty array, that read would throw
        // here instead of simply drawing nothing.
        if (size <= 0 || rows.length == 0) {
            return;
        }
        // For a 16 by 16 grid the anchor is (8.0, 8.0), the point between the four middle cells.
        drawPixelIcon(gfx, x, y, size, color, rows, rows[0].length() * 0.5f, rows.length * 0.5f);
    }

    /**
     * Draws a character grid scaled by a whole number so that grid point (anchorCol, anchorRow)
     * falls on the box centre (x + size / 2, y + size / 2). Columns are counted from rows[0], so
     * every row must be at least that long. A shorter row makes charAt throw.
     */
    private static void drawPixelIcon(class_332 gfx, int x, int y, int size, int color, String[] rows,
            float anchorCol, float anchorRow) {
        if (size <= 0 || rows.length == 0) {
            return;
        }
        int cols = rows[0].length();
        int rowCount = rows.length;
        // Whole-number scale taken from the tighter axis and never below 1. Size 16 or 20 gives 1
        // and size 32 gives 2. Size 8 gives 0, which is raised to 1, so the 16-cell grid is drawn
        // larger than its box and spills past it.
        int scale = Math.max(1, Math.min(size / cols, size / rowCount));
        // Grid origin chosen so the anchor lands on the box centre. With the default anchor 8,
        // size 20, x = 0 and scale 1 give ox = round(10 - 8) = 2, a 2-pixel margin on each side.
        // Size 8 gives ox = round(4 - 8) = -4, four pixels outside the box.
        int ox = Math.round(x + size * 0.5f - anchorCol * scale);
        int oy = Math.round(y + size * 0.5f - anchorRow * scale);
        // Cells of one grid never overlap, because each occupies its own scale-by-scale square at
        // (ox + c * scale, oy + r * scale). Visiting them row by row therefore does not change the
        // result.
        for (int r = 0; r < rowCount; r++) {
            String line = rows[r];
            for (int c = 0; c < cols; c++) {
                // Any character other than '1' leaves the cell empty; '0' has no special meaning
                // here.
                if (line.charAt(c) != '1') {
                    continue;
                }
                int px = ox + c * scale;
                int py = oy + r * scale;
                // Hands method_25294 the cell's corners (px, py) and (px + scale, py + scale)
                // together with the colour. Neighbouring cells share edges, so runs of '1' meet
                // without gaps.
                gfx.method_25294(px, py, px + scale, py + scale, color);
            }
        }
    }

    private static final String[] SCOREBOARD_PIXELS = {
            "0000000000000000",
            "0011111111111100",
            "0010000000000100",
            "0010101110110100",
            "0010000000000100",
            "0011111111111100",
            "0010000000000100",
            "0010111110010100",
            "0010000000000100",
            "0010111110010100",
            "0010000000000100",
            "0010111111010100",
            "0010000000000100",
            "0011111111111100",
            "0000000000000000",
            "0000000000000000"
    };

    public static void scoreboard(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SCOREBOARD_PIXELS);
    }

    private static final String[] BLOCK_OVERLAY_PIXELS = {
            "0000000000000000",
            "0000011111111110",
            "0000101000000110",
            "0001001000001010",
            "0011111111110010",
            "0010001000010010",
            "0010001000010010",
            "0010001000010010",
            "0010001000010010",
            "0010001111111110",
            "0010010000010010",
            "0010100000010010",
            "0011000000010100",
            "0010000000011000",
            "0011111111110000",
            "0000000000000000"
    };

    private static final String[] MOTION_BLUR_PIXELS = {
            "0000000000000000",
            "0001111111110000",
            "0010000000001000",
            "0010011111000100",
            "0100100000100100",
            "0101001110100100",
            "0101010001100100",
            "0101010100100100",
            "0101010110100100",
            "0101010000100100",
            "0101001111001000",
            "0010100000010000",
            "0010011111100000",
            "0001000000000000",
            "0000111111111000",
            "0000000000000000"
    };

    public static void blockOverlay(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, BLOCK_OVERLAY_PIXELS);
    }

    public static void motionBlur(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOTION_BLUR_PIXELS);
    }

    private static final String[] CHAT_BUBBLE_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000111111100000",
            "0001000000010000",
            "0010000000001000",
            "0010010101001000",
            "0010000000001000",
            "0001000000001000",
            "0000111100010000",
            "0000000010100000",
            "0000000001100000",
            "0000000000100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * friends and customChat each read their own array, so editing CHAT_BUBBLE_PIXELS changes only
     * this icon.
     */
    public static void friends(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHAT_BUBBLE_PIXELS);
    }

    private static final String[] MOD_MENU_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0001110000111000",
            "0011111001111100",
            "0011111001111100",
            "0011111001111100",
            "0001111001111000",
            "0000000000000000",
            "0000000000000000",
            "0001111001111000",
            "0011111001111100",
            "0011111001111100",
            "0011111001111100",
            "0001110000111000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Draws MOD_MENU_PIXELS, which no other method reads.
     */
    public static void grid(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MOD_MENU_PIXELS);
    }

    /**
     * Cells here reach the last row and the last column. At sizes that are exact multiples of 16,
     * they touch the bottom and right edges of the box. The anchor stays at (8, 8), not at the
     * middle of the drawn shape.
     */
    private static final String[] CUSTOM_GUI_PIXELS = {
            "0000000000000000",
            "0011111111111110",
            "0100001000000001",
            "0101101001101101",
            "0101101001101101",
            "0101101000000001",
            "0100001001101101",
            "0111110001101101",
            "0100000000000001",
            "0101101101101101",
            "0101101101101101",
            "0100000000000001",
            "0101101101101101",
            "0101101101101101",
            "0100000000000001",
            "0011111111111110"
    };

    public static void customGui(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CUSTOM_GUI_PIXELS);
    }

    private static final String[] CUSTOM_CHAT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000111111100000",
            "0001000000010000",
            "0010000000001000",
            "0010010101001000",
            "0010000000001000",
            "0001000000001000",
            "0000111100010000",
            "0000000010100000",
            "0000000001100000",
            "0000000000100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void customChat(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CUSTOM_CHAT_PIXELS);
    }

    private static final String[] SETTINGS_GEAR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0001100110011000",
            "0001111001111000",
            "0000100000010000",
            "0000100110010000",
            "0011001001001100",
            "0011001001001100",
            "0000100110010000",
            "0000100000010000",
            "0001111001111000",
            "0001100110011000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] SETTINGS_GEAR_SMALL_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000010000000",
            "0000001010100000",
            "0000000111000000",
            "0000011101110000",
            "0000000111000000",
            "0000001010100000",
            "0000000010000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * sliders and gearSmall draw different grids. Both are 16 by 16, so they scale and centre
     * identically and differ only in which cells are set.
     */
    public static void sliders(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SETTINGS_GEAR_PIXELS);
    }

    public static void gearSmall(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SETTINGS_GEAR_SMALL_PIXELS);
    }

    private static final String[] CHEVRON_LEFT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000011000000",
            "0000000110000000",
            "0000001100000000",
            "0000011000000000",
            "0000110000000000",
            "0001100000000000",
            "0000110000000000",
            "0000011000000000",
            "0000001100000000",
            "0000000110000000",
            "0000000011000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] CHEVRON_RIGHT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000001100000000",
            "0000000110000000",
            "0000000011000000",
            "0000000001100000",
            "0000000000110000",
            "0000000000011000",
            "0000000000110000",
            "0000000001100000",
            "0000000011000000",
            "0000000110000000",
            "0000001100000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    private static final String[] CHEVRON_DOWN_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0110000000000110",
            "0011000000001100",
            "0001100000011000",
            "0000110000110000",
            "0000011001100000",
            "0000001111000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    /**
     * Tries TEX_ARROW_LEFT and falls back to CHEVRON_LEFT_PIXELS through a lambda. drawPixelIcon
     * needs the grid as an extra argument, so it cannot be passed directly as a ProceduralIcon.
     */
    public static void chevronLeft(class_332 gfx, int x, int y, int size, int color) {
        icon(gfx, TEX_ARROW_LEFT,
                (g, ix, iy, s, c) -> drawPixelIcon(g, ix, iy, s, c, CHEVRON_LEFT_PIXELS), x, y, size, color);
    }

    public static void chevronRight(class_332 gfx, int x, int y, int size, int color) {
        icon(gfx, TEX_ARROW_RIGHT,
                (g, ix, iy, s, c) -> drawPixelIcon(g, ix, iy, s, c, CHEVRON_RIGHT_PIXELS), x, y, size, color);
    }

    /**
     * Unlike the left and right chevrons, no texture is tried here; the grid is always drawn.
     */
    public static void chevronDown(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CHEVRON_DOWN_PIXELS);
    }

    /**
     * Tries TEX_BURGER_MENU; burgerMenuProcedural runs only when drawTinted returns false.
     */
    public static void burgerMenu(class_332 gfx, int x, int y, int size, int color) {
        icon(gfx, TEX_BURGER_MENU, DorneNoIcons::burgerMenuProcedural, x, y, size, color);
    }

    /**
     * Three horizontal bars inset by pad on the left and right, each barH tall, with each bar's
     * top placed barH + gap below the previous one. For size 16, barH is 2, gap is 2 and pad is 3,
     * so the bars span x + 3 to x + 13 with tops at y + 3, y + 7 and y + 11. Below size 5, pad is
     * 0 and the bars reach the sides of the box.
     */
    private static void burgerMenuProcedural(class_332 gfx, int x, int y, int size, int color) {
        // The floors of 1 keep bars and gaps visible at small sizes, where size / 8 or size / 6
        // would round down to 0.
        int barH = Math.max(1, size / 8);
        int gap = Math.max(1, size / 6);
        int pad = size / 5;
        for (int i = 0; i < 3; i++) {
            int by = y + pad + i * (barH + gap);
            gfx.method_25294(x + pad, by, x + size - pad, by + barH, color);
        }
    }

    /**
     * Draws a tick as two diagonal runs of t-by-t squares, moving one pixel per square, with start
     * points taken as whole percentages of size. For size 20, t is 3. The short leg has 7 squares
     * going down-right from (x + 1, y + 10). The long leg has 13 squares going up-right from (x +
     * 6, y + 16). No texture is tried. At a size of zero or less, both loop counts are zero or
     * negative and nothing is drawn.
     */
    public static void check(class_332 gfx, int x, int y, int size, int color) {
        int t = Math.max(1, size / 6);
        int legEnd = size * 35 / 100;
        for (int i = 0; i < legEnd; i++) {
            int px = x + size * 5 / 100 + i;
            int py = y + size * 50 / 100 + i;
            // Drops any square whose bottom would pass y + size. For size 20, the short leg's last
            // square has py = y + 16 and ends at y + 19, so none is dropped.
            if (py + t <= y + size) {
                gfx.method_25294(px, py, px + t, py + t, color);
            }
        }
        int longLen = size * 65 / 100;
        for (int i = 0; i < longLen; i++) {
            int px = x + size * 30 / 100 + i;
            int py = y + size * 80 / 100 - i;
            // Drops squares that would start above the top of the box, since the long leg rises
            // one pixel per step from y + size * 80 / 100. For size 20, the last square starts at
            // y + 4 and is kept.
            if (py >= y) {
                gfx.method_25294(px, py, px + t, py + t, color);
            }
        }
    }

    /**
     * Tries TEX_PLAY and falls back to powerProcedural when drawTinted returns false.
     */
    public static void power(class_332 gfx, int x, int y, int size, int color) {
        icon(gfx, TEX_PLAY, DorneNoIcons::powerProcedural, x, y, size, color);
    }

    /**
     * Builds the fallback in three overlapping passes. First comes a GlassPanel call, then a band
     * in the fixed colour 0xFF141821 across the top centre, then a vertical bar from the top of
     * the box down past its centre. The band is drawn after the panel and before the bar; changing
     * that order changes which one shows where they cross.
     */
    private static void powerProcedural(class_332 gfx, int x, int y, int size, int color) {
        // For size 14, th is 2, pad is 1 and halfGap is 2. The panel call then gets corners x + 1
        // to x + 13, (14 - 2) / 2 = 6 as its fifth argument, 0 as its sixth and th as its last.
        int th = Math.max(1, size / 7);
        int pad = size / 8;
        int halfGap = size / 7;
        GlassPanel.panel(gfx, x + pad, y + pad, x + size - pad, y + size - pad,
                (size - pad * 2) / 2, 0, color, th);
        // The band spans halfGap on each side of the centre, from one pixel above y + pad down to
        // th + 2 pixels below it.
        gfx.method_25294(cx(x, size) - halfGap, y + pad - 1, cx(x, size) + halfGap, y + pad + th + 2, 0xFF141821);
        // The bar is th wide, centred on cx with integer halving, and runs from y down to th
        // pixels past the vertical centre.
        int lx = cx(x, size) - th / 2;
        gfx.method_25294(lx, y, lx + th, cy(y, size) + th, color);
    }

    private static final String[] ARMOR_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000110000110000",
            "0001001001001000",
            "0001000110001000",
            "0001000000001000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000100000010000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void armorSlot(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ARMOR_PIXELS);
    }

    public static void effect(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, EFFECT_PIXELS);
    }

    public static void wasd(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, WASD_PIXELS);
    }

    public static void cps(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, CPS_PIXELS);
    }

    private static final String[] FULLBRIGHT_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000100000000",
            "0001000100001000",
            "0000100000010000",
            "0000000110000000",
            "0000001111000000",
            "0000011111101100",
            "0011011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000100000010000",
            "0001000010001000",
            "0000000010000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void fullbright(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FULLBRIGHT_PIXELS);
    }

    private static final String[] FULLSCREEN_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0111111111111110",
            "0100000000000010",
            "0101100000011010",
            "0101000000001010",
            "0100000000000010",
            "0100000000000010",
            "0101000000001010",
            "0101100000011010",
            "0100000000000010",
            "0111111111111110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void fullscreen(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, FULLSCREEN_PIXELS);
    }

    private static final String[] GET_DIRECTION_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000110000000",
            "0000001111000000",
            "0000011111100000",
            "0000111111110000",
            "0000111111110000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000110000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void getDirection(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, GET_DIRECTION_PIXELS);
    }

    private static final String[] COMPASS_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000011111100000",
            "0001100000011000",
            "0010000001100100",
            "0100000011000010",
            "0100000110000010",
            "0100000000000010",
            "0110000000000110",
            "0101100000011010",
            "0100011111100010",
            "0010000000000100",
            "0001100000011000",
            "0000011111100000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void compass(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, COMPASS_PIXELS);
    }

    private static final String[] USAGE_PIXELS = {
            "0000000000000000",
            "0000000000110000",
            "0000000000110000",
            "0000000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110000000110000",
            "0110110000110110",
            "0110110000110110",
            "0110110000110110",
            "0110110110110110",
            "0110110110110110",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void usage(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, USAGE_PIXELS);
    }

    private static final String[] MINIMAP_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000000001000000",
            "0000000010100000",
            "0000001100010000",
            "0000010010001000",
            "0001100000100100",
            "0010001010101000",
            "0001000100010000",
            "0000100001100000",
            "0000010010000000",
            "0000001100000000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void minimap(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, MINIMAP_PIXELS);
    }

    private static final String[] SATURATION_PIXELS = {
            "0000000000000000",
            "0000000000000000",
            "0000000000000000",
            "0000011000000000",
            "0000111100000000",
            "0001100110000000",
            "0001100011000000",
            "0000110001000000",
            "0000011001000000",
            "0000001111100000",
            "0000000001110000",
            "0000000000111000",
            "0000000000010000",
            "0000000000000000",
            "0000000000000000",
            "0000000000000000"
    };

    public static void saturation(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, SATURATION_PIXELS);
    }

    /**
     * Drawn cells span rows 1 to 14. With the default anchor this grid fills nearly the full
     * height of the box, yet at sizes that are multiples of 16 it still stays inside.
     */
    private static final String[] ADAPTIVE_CHUNKS_PIXELS = {
            "0000000000000000",
            "0011111111111100",
            "0010000000000100",
            "0010011111100100",
            "0010010000100100",
            "0010010010100100",
            "0010010010100100",
            "0010010000100100",
            "0010011111100100",
            "0010000000000100",
            "0011111111111100",
            "0000000000000000",
            "0000011111100000",
            "0000001111000000",
            "0000000110000000",
            "0000000000000000"
    };

    /**
     * Like the other grid icons, it draws nothing for a size of zero or less. Below size 16 the
     * scale is held at 1, so it spills past the box.
     */
    public static void adaptiveChunks(class_332 gfx, int x, int y, int size, int color) {
        drawPixelIcon(gfx, x, y, size, color, ADAPTIVE_CHUNKS_PIXELS);
    }
}
