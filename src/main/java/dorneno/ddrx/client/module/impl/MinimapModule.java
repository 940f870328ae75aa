/*
 * Keeps a 104×104 colour grid of terrain around the player, fills it a few columns per tick within
 * a time budget, and draws a 96×96 window of it as a texture, with waypoints, route nodes, other
 * players, a heading arrow and an "N" mark on top. tick() moves the grid when the player's snapped
 * position, the world, the scale or the cave mode changes; old data is shifted into scratch
 * buffers and then swapped in. sampleColumn() then refreshes columns in cursor order.
 * sampleColumn() stores surface height and colour, and in cave mode a list of floors, before it
 * composes the pixel. render() first uploads the grid to the texture if it is dirty, then offsets
 * it by the player's position within a step so the map scrolls smoothly.
 */
package dorneno.ddrx.client.module.impl;

import java.util.Arrays;
import java.util.function.Predicate;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_10799;
import net.minecraft.class_1163;
import net.minecraft.class_2338;
import net.minecraft.class_2372;
import net.minecraft.class_2397;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3486;
import net.minecraft.class_3532;
import net.minecraft.class_638;
import net.minecraft.class_742;
import net.minecraft.class_746;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ModuleSettings;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.SettingsRowHost;
import dorneno.ddrx.client.navigation.NavigationRoute;
import dorneno.ddrx.client.navigation.NavigationState;
import dorneno.ddrx.client.navigation.RouteFinder;
import dorneno.ddrx.client.navigation.Waypoint;
import dorneno.ddrx.client.navigation.WaypointStore;
import dorneno.ddrx.client.render.MapArrow;
import dorneno.ddrx.client.render.OverlayText;

@Environment(EnvType.CLIENT)
public final class MinimapModule extends OverlayModule {
    /**
     * VIEW is the drawn square in pixels. GRID leaves a margin so the window can slide: the centre
     * is column and row 52, and the window at rest starts at cell 4. MAX_FLOORS caps how many
     * floors are stored per column.
     */
    private static final int VIEW = 96, GRID = 104, MAX_FLOORS = 6;
    private static final class_2960 TEXTURE = class_2960.method_60655("dorneno", "dynamic/minimap");
    private static final int ROCK = 0xFF0B1118;
    /**
     * A state counts as open cave space if it holds any fluid or method_26225 is false. scanCaves
     * uses the same test per cell and for a whole section at once.
     */
    private static final Predicate<class_2680> CAVE_SPACE = s ->
            !s.method_26227().method_15769() || !s.method_26225();

    /**
     * Each grid array is indexed row * GRID + col, with col along x and row along z, and has a
     * scratch twin of the same size. Floor arrays hold MAX_FLOORS slots per column, starting at
     * index * MAX_FLOORS.
     */
    private int[] pixels = new int[GRID * GRID];
    private int[] scratch = new int[GRID * GRID];
    /**
     * Sample level per column: 0 means unsampled, 1 means surface data only, 2 means floors were
     * also scanned.
     */
    private byte[] sampled = new byte[GRID * GRID];
    private byte[] scratchSampled = new byte[GRID * GRID];
    private short[] surfaceY = new short[GRID * GRID];
    private short[] scratchSurfaceY = new short[GRID * GRID];
    private int[] surfaceRgb = new int[GRID * GRID];
    private int[] scratchSurfaceRgb = new int[GRID * GRID];
    private byte[] floors = new byte[GRID * GRID];
    private byte[] scratchFloors = new byte[GRID * GRID];
    private short[] floorY = new short[GRID * GRID * MAX_FLOORS];
    private short[] scratchFloorY = new short[GRID * GRID * MAX_FLOORS];
    private int[] floorRgb = new int[GRID * GRID * MAX_FLOORS];
    private int[] scratchFloorRgb = new int[GRID * GRID * MAX_FLOORS];
    private final class_2338.class_2339 pos = new class_2338.class_2339();
    /**
     * centerX and centerZ are the world coordinates of cell (52, 52) and are always multiples of
     * step. cursor is the next cell to sample.
     */
    private int cursor, centerX, centerZ;
    /**
     * pending counts cells whose sample level is below what the current mode needs. composeY is
     * the player Y the cave pixels were shaded for; MIN_VALUE forces a recolour.
     */
    private int step = 1, pending, composeY = Integer.MIN_VALUE;
    /**
     * The world the grid was sampled from, compared by identity to detect a world change.
     */
    private Object level;
    private boolean cave, dirty;
    /**
     * Total sampling time and the number of ticks it was measured over.
     */
    private long samplingNanos, samplingTicks;
    private class_1043 texture;

    public MinimapModule() {
        super("minimap");
    }

    @Override public class_2561 displayName() { return class_2561.method_43470("Minimap"); }
    @Override public class_2561 description() {
        return class_2561.method_43470("Shaded loaded terrain, top-down caves, nearby players and waypoints. North stays up.");
    }
    @Override public ModuleSize measure(class_327 font, ModuleConfig config) { return new ModuleSize(VIEW, VIEW); }

    @Override
    public void tick() {
        class_310 client = class_310.method_1551();
        // The grid is cleared only once, while level is still set, and dirty lets the blank grid
        // reach the texture.
        if (!config().enabled || client.field_1687 == null || client.field_1724 == null) {
            if (level != null) {
                level = null; wipe(); dirty = true;
            }
            return;
        }
        // Snapping keeps the grid fixed until the player crosses a step boundary. For example,
        // with step 3 and player x -7, floorDiv gives -3, so nx is -9.
        int nextStep = Math.clamp(config().extraInt("blocksPerPixel", 1), 1, 4);
        int nx = Math.floorDiv(client.field_1724.method_31477(), nextStep) * nextStep;
        int nz = Math.floorDiv(client.field_1724.method_31479(), nextStep) * nextStep;
        int playerY = client.field_1724.method_31478();
        // Cave view needs the "caves" setting on, and then either the dimension flag comp_643 is
        // set, or the column top at the player's x/z is more than 5 blocks above the player and
        // method_8311 is false at the player's block.
        boolean nextCave = config().extraBoolean("caves", true) && (client.field_1687.method_8597().comp_643()
                || (client.field_1687.method_8624(class_2902.class_2903.field_13202, client.field_1724.method_31477(), client.field_1724.method_31479()) > playerY + 5 &&
                !client.field_1687.method_8311(client.field_1724.method_24515())));
        // A change of world or of scale makes every stored cell invalid, so nothing is carried
        // over.
        boolean reset = level != client.field_1687 || step != nextStep;
        if (reset || nx != centerX || nz != centerZ || cave != nextCave) {
            // Shifts are counted in cells. Both centres are multiples of the step unless reset is
            // set, and then the shift is ignored. Moving from centerX 0 to 5 at step 1 gives dx 5,
            // so each cell takes the data of the cell five columns east.
            int dx = (nx - centerX) / nextStep, dz = (nz - centerZ) / nextStep;
            shiftIntoScratch(!reset && Math.abs(dx) < GRID && Math.abs(dz) < GRID, dx, dz);
            swapBuffers();
            level = client.field_1687; centerX = nx; centerZ = nz; step = nextStep;
            // On a mode switch, the pixels already sampled are recomposed in the new mode right
            // away. This happens before pending is recounted against the new need.
            if (cave != nextCave) { cave = nextCave; applyModePixels(playerY); }
            else cave = nextCave;
            // On a plain move the cursor keeps its place in the sweep.
            if (reset) cursor = 0;
            // Newly exposed edge cells arrive as level 0, and a mode switch changes the required
            // level, so pending is counted from scratch.
            recountPending();
            dirty = true;
        }
        // Cave shading depends on the player's height, so every cave-scanned pixel is recoloured
        // whenever that height changes.
        if (cave && playerY != composeY) {
            composeY = playerY; recolorCaves(playerY); dirty = true;
        }

        long started = System.nanoTime();
        // Above 3605 pending cells the budget is 5.5 ms, with any pending it is 3.2 ms, and
        // otherwise it is 1 ms. With nothing pending, up to 640 cells per tick are still resampled
        // round-robin, which picks up changes in the world.
        long budget = pending > GRID * GRID / 3 ? 5_500_000L : pending > 0 ? 3_200_000L : 1_000_000L;
        int cap = pending > 0 ? 10_000 : 640;
        byte need = cave ? (byte) 2 : (byte) 1;
        class_638 world = client.field_1687;
        for (int count = 0; count < cap; count++) {
            if (pending > 0) {
                // While many columns are pending, only every other row and column is picked first,
                // so a coarse preview covers the whole view; the rest is filled in cursor order.
                int n = GRID * GRID;
                // Coarse mode holds while more than 416 cells are pending.
                boolean coarse = pending > GRID * 4;
                // The first scan looks for a needed cell on an even row and column. The guard
                // limits it to one full lap.
                for (int guard = 0; guard < n; guard++) {
                    int col = cursor % GRID, row = cursor / GRID;
                    if (sampled[cursor] < need && (!coarse || (col & 1) == 0 && (row & 1) == 0)) break;
                    cursor = (cursor + 1) % n;
                }
                // If the scan stopped on a cell that is already done, for example because no even
                // cell is left, the cursor moves on to any needed cell.
                for (int guard = 0; sampled[cursor] >= need && guard < n; guard++) cursor = (cursor + 1) % n;
            }
            int index = cursor; cursor = (cursor + 1) % (GRID * GRID);
            int col = index % GRID, row = index / GRID;
            // Cell 52 maps to the centre. At step 2, column 0 is centerX - 104.
            int wx = centerX + (col - 52) * step;
            int wz = centerZ + (row - 52) * step;
            sampleColumn(world, index, wx, wz, playerY, need);
            // While the preview pass runs, each sampled colour also fills the unsampled cells
            // beside it.
            if (pending > GRID * 4) stampPreview(index);
            // Time is checked after each column, so at least one column is sampled every tick.
            if (System.nanoTime() - started >= budget) break;
        }
        samplingNanos += System.nanoTime() - started;
        samplingTicks++;
    }

    private void sampleColumn(class_638 world, int index, int wx, int wz, int playerY, byte need) {
        byte before = sampled[index];
        // Chunk coordinates come from an arithmetic shift, which rounds down for negative world
        // coordinates.
        class_2818 chunk = world.method_2935().method_21730(wx >> 4, wz >> 4);
        if (chunk == null) {
            // When the chunk is not found, the cell is marked done with a zero pixel so it leaves
            // pending. The background colour shows through, and the round-robin sweep visits the
            // cell again.
            pixels[index] = 0;
            floors[index] = 0;
            sampled[index] = need;
            if (before < need) pending--;
            dirty = true;
            return;
        }
        int lx = wx & 15, lz = wz & 15;
        int top = chunk.method_12005(class_2902.class_2903.field_13202, lx, lz);
        // Never start below the world's minimum Y.
        if (top < world.method_31607()) top = world.method_31607();
        pos.method_10103(wx, top, wz);
        surfaceY[index] = (short) top;
        surfaceRgb[index] = mapColor(world, chunk, lx, lz, top);
        if (!cave) {
            floors[index] = 0;
            sampled[index] = 1;
            pixels[index] = composeSurface(index, wx, wz);
        } else {
            scanCaves(world, chunk, index, wx, wz, lx, lz, top);
            sampled[index] = 2;
            pixels[index] = composeCave(index, wx, wz, playerY);
        }
        // pending drops only when this call lifts the cell to the needed level, so resampling a
        // finished cell does not count twice.
        if (before < need && sampled[index] >= need) pending--;
        dirty = true;
    }

    private void scanCaves(class_638 world, class_2818 chunk, int index, int wx, int wz, int lx, int lz, int top) {
        class_2826[] sections = chunk.method_12006();
        int minY = world.method_31607();
        // In a dimension with the comp_643 flag, this expression always works out to
        // method_31600() - 2, whatever the value of top.
        int y = world.method_8597().comp_643() ? Math.min(world.method_31600() - 2, Math.max(top, world.method_31600() - 2)) : top;
        // Descends to the first cell whose method_26225 is true. Missing sections are passed one Y
        // at a time, and sections flagged by method_38292 are skipped whole.
        while (y >= minY) {
            class_2826 section = sectionAt(world, sections, y);
            if (section == null) { y--; continue; }
            if (section.method_38292()) { y = sectionBottom(world, y) - 1; continue; }
            if (section.method_12254(lx, y & 15, lz).method_26225()) break;
            y--;
        }

        // Walking downward, a run of open cells that ends on a non-open cell records that cell as
        // a floor. The floor is marked as fluid if any cell in the run held fluid. Floors are
        // stored top first, at most MAX_FLOORS of them.
        boolean inOpen = false, inFluid = false;
        int count = 0;
        while (y >= minY && count < MAX_FLOORS) {
            class_2826 section = sectionAt(world, sections, y);
            if (section == null) break;
            int from = y, to = Math.max(minY, sectionBottom(world, y));
            // A section flagged by method_38292 counts as open through its full height.
            if (section.method_38292()) { inOpen = true; inFluid = false; y = to - 1; continue; }
            // A section with no open state at all is solid. If a run was open above it, the
            // section's top cell becomes the floor.
            if (!section.method_19523(CAVE_SPACE)) {
                if (inOpen) { count = recordFloor(world, section, index, count, wx, wz, lx, lz, from, inFluid); inOpen = false; inFluid = false; }
                y = to - 1;
                continue;
            }
            for (int cy = from; cy >= to && count < MAX_FLOORS; cy--) {
                class_2680 state = section.method_12254(lx, cy & 15, lz);
                boolean fluid = !state.method_26227().method_15769();
                boolean open = fluid || !state.method_26225();
                if (inOpen && !open) {
                    count = recordFloor(world, section, index, count, wx, wz, lx, lz, cy, inFluid);
                    inOpen = false; inFluid = false;
                } else if (open) {
                    inOpen = true; if (fluid) inFluid = true;
                }
            }
            y = to - 1;
        }
        // A column with no open run keeps count 0 and is later drawn as shaded rock.
        floors[index] = (byte) count;
    }

    private int recordFloor(class_638 world, class_2826 section, int index, int count, int wx, int wz, int lx, int lz, int y, boolean fluid) {
        // recordFloor also leaves pos at the floor block, which floorColor reads and may move.
        int slot = index * MAX_FLOORS + count;
        floorY[slot] = (short) y;
        pos.method_10103(wx, y, wz);
        class_2680 state = section.method_12254(lx, y & 15, lz);
        floorRgb[slot] = floorColor(world, section, lx, lz, y, fluid, state);
        return count + 1;
    }

    private static class_2826 sectionAt(class_638 world, class_2826[] sections, int y) {
        // Returns null for a Y outside the world's height or a section index outside the array,
        // and callers treat null as the end of data.
        if (world.method_31601(y)) return null;
        int i = world.method_31602(y);
        return i >= 0 && i < sections.length ? sections[i] : null;
    }

    private static int sectionBottom(class_638 world, int y) {
        // Converts the section coordinate to its lowest block Y. For example, section coordinate
        // -4 gives -64.
        return world.method_31604(world.method_31602(y)) << 4;
    }

    private int mapColor(class_638 world, class_2818 chunk, int lx, int lz, int y) {
        // The local x/z is turned back into world coordinates from the chunk origin, so pos points
        // at the sampled block.
        pos.method_10103(chunk.method_12004().method_8326() + lx, y, chunk.method_12004().method_8328() + lz);
        return mapColor(world, chunk.method_8320(pos), pos);
    }

    private static int mapColor(class_638 world, class_2680 state, class_2338 at) {
        // The base colour is field_16011 of the state's method_26205 result. States whose block is
        // a class_2372 or a class_2397, and states whose fluid matches field_15517, instead take
        // their colour from the class_1163 methods for that position.
        int rgb = state.method_26205(world, at).field_16011;
        if (state.method_26204() instanceof class_2372) {
            rgb = class_1163.method_4962(world, at);
        } else if (state.method_26204() instanceof class_2397) {
            rgb = class_1163.method_4966(world, at);
        } else if (state.method_26227().method_15767(class_3486.field_15517)) {
            rgb = class_1163.method_4961(world, at);
        }
        return rgb;
    }

    private int composeSurface(int index, int wx, int wz) {
        int y = surfaceY[index], rgb = surfaceRgb[index];
        // The north neighbour is the previous row (z - 1). If it is not yet sampled, the cell's
        // own height is used, which gives flat shading.
        int north = index >= GRID && sampled[index - GRID] >= 1 ? surfaceY[index - GRID] : y;
        return shade(rgb, relief(y, north) * grain(wx, wz, 0.006F));
    }

    private int composeCave(int index, int wx, int wz, int playerY) {
        int n = floors[index] & 0xFF;
        // Rock shading uses a little more grain than the surface.
        if (n == 0) return shade(ROCK, grain(wx, wz, 0.010F));
        int base = index * MAX_FLOORS;
        int y = floorY[base], rgb = floorRgb[base], north = y;
        // Only the topmost floor is drawn. Its north relief uses the neighbour's top floor, and
        // only if that neighbour has been cave-scanned and has floors.
        if (index >= GRID && sampled[index - GRID] >= 2 && (floors[index - GRID] & 0xFF) > 0) north = floorY[(index - GRID) * MAX_FLOORS];
        // Floors darken with vertical distance from the player, down to 0.58 at most. For example,
        // a difference of 20 blocks gives 1 - 0.25 = 0.75, and 34 or more blocks hits the 0.42
        // cap.
        float depth = 1.0F - Math.clamp(Math.abs(y - playerY) / 80.0F, 0.0F, 0.42F);
        return shade(rgb, relief(y, north) * depth * grain(wx, wz, 0.005F));
    }

    private void stampPreview(int index) {
        int col = index % GRID, row = index / GRID;
        // Copies to the right, below and below-right, so each even cell of the coarse pass covers
        // a 2×2 block.
        int color = pixels[index];
        preview(col + 1, row, color);
        preview(col, row + 1, color);
        preview(col + 1, row + 1, color);
    }

    private void preview(int col, int row, int color) {
        // Only the upper bound is checked, since callers pass col and row of at least 0. Cells
        // that are sampled or already painted are left alone.
        if (col >= GRID || row >= GRID) return;
        int i = row * GRID + col;
        if (sampled[i] == 0 && pixels[i] == 0) pixels[i] = color;
    }

    private int floorColor(class_638 world, class_2826 section, int lx, int lz, int y, boolean fluid, class_2680 floor) {
        // For a dry floor the floor block's own colour is used. For a fluid run the colour comes
        // from the block just above the floor.
        if (!fluid) return mapColor(world, floor, pos);
        class_2680 liquid = floor;
        int ay = y + 1;
        // When the block above is in the same section it is read from that section. Otherwise it
        // is read from the world, and pos is moved up and then restored to the floor Y so the
        // final colour lookup uses the floor position.
        if (!world.method_31601(ay) && world.method_31602(ay) == world.method_31602(y)) {
            liquid = section.method_12254(lx, ay & 15, lz);
        } else if (!world.method_31601(ay)) {
            pos.method_10103(pos.method_10263(), ay, pos.method_10260());
            liquid = world.method_8320(pos);
            pos.method_10103(pos.method_10263(), y, pos.method_10260());
        }
        return liquid.method_26227().method_15767(class_3486.field_15517) ? class_1163.method_4961(world, pos) : mapColor(world, liquid, pos);
    }

    private void recolorCaves(int playerY) {
        for (int i = 0; i < GRID * GRID; i++) {
            // Cells with only surface data keep their current pixel until they are scanned.
            if (sampled[i] >= 2) {
                int col = i % GRID, row = i / GRID;
                pixels[i] = composeCave(i, centerX + (col - 52) * step, centerZ + (row - 52) * step, playerY);
            }
        }
    }

    private void applyModePixels(int playerY) {
        composeY = playerY;
        for (int i = 0; i < GRID * GRID; i++) {
            if (sampled[i] == 0) continue;
            int col = i % GRID, row = i / GRID;
            int wx = centerX + (col - 52) * step, wz = centerZ + (row - 52) * step;
            // In cave view, cells that are not yet scanned show their surface colour dimmed to
            // about 22%. Surface view recomposes from the surface data, which cave sampling fills
            // as well.
            pixels[i] = cave
                    ? (sampled[i] >= 2 ? composeCave(i, wx, wz, playerY) : shade(surfaceRgb[i], 0.22F * grain(wx, wz, 0.008F)))
                    : composeSurface(i, wx, wz);
        }
    }

    private void recountPending() {
        byte need = cave ? (byte) 2 : (byte) 1;
        pending = 0;
        for (byte status : sampled) if (status < need) pending++;
    }

    private void wipe() {
        Arrays.fill(pixels, 0);
        Arrays.fill(sampled, (byte) 0);
        Arrays.fill(floors, (byte) 0);
        // Every cell is unsampled again, so all of them are pending.
        pending = GRID * GRID;
        cursor = 0;
        composeY = Integer.MIN_VALUE;
        // Surface mode is the default, so the first tick back that wants caves goes through the
        // mode switch.
        cave = false;
    }

    private void shiftIntoScratch(boolean keep, int dx, int dz) {
        // Scratch is cleared in full first, so cells with no source stay at level 0 and get
        // resampled.
        Arrays.fill(scratch, 0);
        Arrays.fill(scratchSampled, (byte) 0);
        Arrays.fill(scratchFloors, (byte) 0);
        Arrays.fill(scratchSurfaceY, (short) 0);
        Arrays.fill(scratchSurfaceRgb, 0);
        Arrays.fill(scratchFloorY, (short) 0);
        Arrays.fill(scratchFloorRgb, 0);
        if (!keep) return;
        // Every array is shifted by the same offset, which keeps each cell's data together.
        blit(pixels, scratch, dx, dz, 1);
        blit(surfaceRgb, scratchSurfaceRgb, dx, dz, 1);
        blit(floorRgb, scratchFloorRgb, dx, dz, MAX_FLOORS);
        blit(surfaceY, scratchSurfaceY, dx, dz, 1);
        blit(floorY, scratchFloorY, dx, dz, MAX_FLOORS);
        blit(sampled, scratchSampled, dx, dz, 1);
        blit(floors, scratchFloors, dx, dz, 1);
    }

    private void swapBuffers() {
        // Only references are swapped, so nothing is allocated; the old buffers become scratch and
        // are cleared before their next use.
        int[] swapInts = pixels; pixels = scratch; scratch = swapInts;
        swapInts = surfaceRgb; surfaceRgb = scratchSurfaceRgb; scratchSurfaceRgb = swapInts;
        swapInts = floorRgb; floorRgb = scratchFloorRgb; scratchFloorRgb = swapInts;
        short[] swapShorts = surfaceY; surfaceY = scratchSurfaceY; scratchSurfaceY = swapShorts;
        swapShorts = floorY; floorY = scratchFloorY; scratchFloorY = swapShorts;
        byte[] swapBytes = sampled; sampled = scratchSampled; scratchSampled = swapBytes;
        swapBytes = floors; floors = scratchFloors; scratchFloors = swapBytes;
    }

    private static void blit(int[] src, int[] dst, int dx, int dz, int stride) {
        // Destination cell (col, z) takes source cell (col + dx, z + dz). begin..end covers the
        // destination columns whose source lies inside the grid: dx 3 gives 0..101, and dx -2
        // gives 2..104. stride copies all MAX_FLOORS slots of a cell.
        int begin = Math.max(0, -dx), end = Math.min(GRID, GRID - dx), width = (end - begin) * stride;
        if (width <= 0) return;
        int row = GRID * stride;
        for (int z = Math.max(0, -dz); z < Math.min(GRID, GRID - dz); z++)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }

    private static void blit(short[] src, short[] dst, int dx, int dz, int stride) {
        int begin = Math.max(0, -dx), end = Math.min(GRID, GRID - dx), width = (end - begin) * stride;
        if (width <= 0) return;
        int row = GRID * stride;
        for (int z = Math.max(0, -dz); z < Math.min(GRID, GRID - dz); z++)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }

    private static void blit(byte[] src, byte[] dst, int dx, int dz, int stride) {
        int begin = Math.max(0, -dx), end = Math.min(GRID, GRID - dx), width = (end - begin) * stride;
        if (width <= 0) return;
        int row = GRID * stride;
        for (int z = Math.max(0, -dz); z < Math.min(GRID, GRID - dz); z++)
            System.arraycopy(src, (z + dz) * row + (begin + dx) * stride, dst, z * row + begin * stride, width);
    }

    // Relief against the stored north neighbor (callers pass the column's own height for the top row).
    private static float relief(int y, int north) {
        // For example, y 70 against north 68 gives 1.15. A drop of 10 blocks would give 0.25, so
        // it is clamped to 0.70.
        return Math.clamp(1.0F + (y - north) * 0.075F, 0.70F, 1.22F);
    }

    private static float grain(int wx, int wz, float amount) {
        // The hash is built from world coordinates, so the grain stays fixed to the terrain when
        // the grid shifts. The low three bits give -3..4 times amount; with 0.006 that is 0.982 to
        // 1.024.
        int hash = wx * 0x1F1F1F1F ^ wz * 0x5F356495; hash ^= hash >>> 16; hash *= 0x45D9F3B;
        hash ^= hash >>> 16; return 1.0F + ((hash & 7) - 3) * amount;
    }

    private static int shade(int rgb, float factor) {
        // Scales each channel, clamps it to 0..255 and forces full alpha. For example, 200 × 1.22
        // rounds to 244.
        return 0xFF000000 | Math.clamp(Math.round(((rgb >> 16) & 0xFF) * factor), 0, 255) << 16
                | Math.clamp(Math.round(((rgb >> 8) & 0xFF) * factor), 0, 255) << 8
                | Math.clamp(Math.round((rgb & 0xFF) * factor), 0, 255);
    }

    private void upload() {
        class_310 client = class_310.method_1551();
        if (texture == null) {
            // The texture is created on first use and registered under TEXTURE, and the first
            // upload is forced.
            texture = new class_1043(() -> "DorneNo minimap", new class_1011(GRID, GRID, false));
            client.method_1531().method_4616(TEXTURE, texture);
            dirty = true;
        }
        if (!dirty) return;
        class_1011 image = texture.method_4525();
        // If there is no image, dirty stays set and the upload is tried again next frame.
        if (image == null) return;
        for (int z = 0; z < GRID; z++)
            for (int x = 0; x < GRID; x++) {
                int c = pixels[z * GRID + x];
                // Pixels are stored as ARGB and written with the red and blue bytes swapped.
                image.method_4305(x, z, (c & 0xFF000000) | ((c >> 16) & 0xFF) | (c & 0xFF) << 16 | (c & 0xFF00));
            }
        texture.method_4524();
        dirty = false;
    }

    @Override
    public void render(class_332 graphics, class_327 font, int x, int y, ModuleConfig config) {
        upload();
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        double partial = client.method_61966().method_60637(false);
        double px = player == null ? centerX : class_3532.method_16436(partial, player.field_6038, player.method_23317());
        double pz = player == null ? centerZ : class_3532.method_16436(partial, player.field_5989, player.method_23321());
        // At rest the window starts at cell 4, so the player's offset within a step slides it. For
        // example, at step 2 with px = centerX + 1.5, u is 4.75.
        float u = (float) (4 + (px - centerX) / step), v = (float) (4 + (pz - centerZ) / step);

        // The backdrop is filled first, so zero-alpha pixels from unfound chunks show it.
        graphics.method_25294(x, y, x + VIEW, y + VIEW, 0xFF17202A);
        graphics.method_25293(class_10799.field_56883, TEXTURE, x, y, u, v, VIEW, VIEW, VIEW, VIEW, GRID, GRID, -1);

        for (Waypoint w : WaypointStore.currentDimension()) {
            // Markers are placed relative to the interpolated player position, not the snapped
            // grid centre. Each is a 5×5 dark square with the waypoint colour in a 3×3 centre.
            int mx = x + VIEW / 2 + (int) Math.round((w.x - px) / step);
            int my = y + VIEW / 2 + (int) Math.round((w.z - pz) / step);
            if (inside(mx, my, x, y)) {
                graphics.method_25294(mx - 2, my - 2, mx + 3, my + 3, 0xD0101620);
                graphics.method_25294(mx - 1, my - 1, mx + 2, my + 2, w.color(0));
            }
        }
        NavigationRoute route = RouteFinder.current();
        if (route != null) {
            // Land nodes take the navigation target's colour, or a fixed blue when there is no
            // target.
            int land = NavigationState.target() == null ? 0xFF7EB8FF : NavigationState.target().color(0);
            for (NavigationRoute.Node node : route.nodes()) {
                int mx = x + VIEW / 2 + (int) Math.round((node.x() - px) / step);
                int my = y + VIEW / 2 + (int) Math.round((node.z() - pz) / step);
                if (!inside(mx, my, x, y)) continue;
                int path = node.kind() == NavigationRoute.Kind.AIR ? 0xFFE8D48A
                        : node.kind() == NavigationRoute.Kind.WATER ? (route.usesBoat() ? 0xFF2EE6FF : 0xFF3A8CFF)
                        : node.kind() == NavigationRoute.Kind.BLUE_ICE ? 0xFF9BE8FF
                        : node.kind() == NavigationRoute.Kind.ICE ? 0xFF7AD4FF : land;
                graphics.method_25294(mx, my, mx + 2, my + 2, path);
            }
        }
        if (player != null && client.field_1687 != null && config.extraBoolean("players", true)) {
            for (class_742 other : client.field_1687.method_18456()) {
                // Skips the local player and anyone for whom method_7325 or method_5756(player) is
                // true. In cave view it also skips players more than 12 blocks above or below.
                if (other == player || other.method_7325() || other.method_5756(player)
                        || cave && Math.abs(other.method_23318() - player.method_23318()) > 12) continue;
                int mx = x + VIEW / 2 + (int) Math.round((class_3532.method_16436(partial, other.field_6038, other.method_23317()) - px) / step);
                int my = y + VIEW / 2 + (int) Math.round((class_3532.method_16436(partial, other.field_5989, other.method_23321()) - pz) / step);
                if (!inside(mx, my, x, y)) continue;
                graphics.method_25294(mx - 2, my - 2, mx + 3, my + 3, 0xE0101620);
                graphics.method_25294(mx - 1, my - 1, mx + 2, my + 2, 0xFF7FE4C0);
            }
        }
        // With no player the arrow points at yaw 180.
        float yaw = player == null ? 180.0F : player.method_5705((float) partial);
        MapArrow.draw(graphics, x + VIEW / 2, y + VIEW / 2, yaw, 0xFFE7F5FF);
        OverlayText.draw(graphics, font, "N", x + VIEW / 2 - font.method_1727("N") / 2, y + 2, 0xFFFFFFFF, config);
    }

    private static boolean inside(int mx, int my, int x, int y) {
        // The 4-pixel margin keeps the 5×5 markers (mx - 2 to mx + 2) inside the view.
        return mx > x + 3 && mx < x + VIEW - 4 && my > y + 3 && my < y + VIEW - 4;
    }

    @Override
    public void buildExtraSettings(SettingsRowHost rows, ModuleConfig config) {
        // The keys and the 1..4 range match what tick() and render() read.
        ModuleSettings.number(rows, config, "blocksPerPixel", "Blocks per map pixel", 1, 1, 4);
        ModuleSettings.toggle(rows, config, "caves", "Automatic cave view", true);
        ModuleSettings.toggle(rows, config, "players", "Nearby players", true);
    }
}
