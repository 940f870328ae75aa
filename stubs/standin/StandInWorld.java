// The stand-in host's flat world, not Minecraft: builds the world, the player, the server and the crosshair target.
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.class_1132;
import net.minecraft.class_1657;
import net.minecraft.class_1959;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2874;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_5219;
import net.minecraft.class_5321;
import net.minecraft.class_638;
import net.minecraft.class_6880;
import net.minecraft.class_746;

/**
 * One overworld-like dimension (y -64 to 319) of flat plains: bedrock at the bottom, stone up to
 * y 59, dirt 60-62 and grass at y {@value #SURFACE_Y}, with a pond, a leaf bush and an ice patch.
 * Chunks within {@value #LOADED_RADIUS} chunks of the origin are loaded.
 */
public final class StandInWorld {
    public static final int BOTTOM_Y = -64;
    public static final int HEIGHT = 384;
    public static final int SURFACE_Y = 63;
    public static final int LOADED_RADIUS = 4;
    public static final String PLAYER_NAME = "Player";

    private StandInWorld() {
    }

    public static class_638 createWorld() {
        class_5321<class_638> key = new class_5321<>(class_2960.method_60655("minecraft", "dimension"),
                class_2960.method_60655("minecraft", "overworld"));
        class_5321<class_1959> plainsKey = new class_5321<>(class_2960.method_60655("minecraft", "worldgen/biome"),
                class_2960.method_60655("minecraft", "plains"));
        class_6880<class_1959> plains = class_6880.of(plainsKey, new class_1959(0x91BD59, 0x77AB2F, 0x3F76E4));
        class_638 world = new class_638(key, new class_2874(false), BOTTOM_Y, HEIGHT, plains);

        for (int cx = -LOADED_RADIUS; cx <= LOADED_RADIUS; cx++) {
            for (int cz = -LOADED_RADIUS; cz <= LOADED_RADIUS; cz++) {
                terrain(world, world.loadChunk(cx, cz));
            }
        }
        fill(world, 6, SURFACE_Y - 1, 6, 10, SURFACE_Y, 10, class_2246.WATER.method_9564());
        fill(world, -8, SURFACE_Y + 1, 4, -6, SURFACE_Y + 2, 6, class_2246.OAK_LEAVES.method_9564());
        fill(world, -6, SURFACE_Y, -8, -3, SURFACE_Y, -6, class_2246.field_10295.method_9564());
        fill(world, -6, SURFACE_Y, -9, -3, SURFACE_Y, -9, class_2246.field_10384.method_9564());
        return world;
    }

    private static void terrain(class_638 world, class_2818 chunk) {
        int surfaceSection = world.method_31602(SURFACE_Y);
        for (int i = 0; i < surfaceSection; i++) {
            chunk.setSection(i, new class_2826(class_2246.STONE.method_9564()));
        }
        int x0 = chunk.method_12004().method_8326();
        int z0 = chunk.method_12004().method_8328();
        class_2338.class_2339 pos = new class_2338.class_2339();
        for (int x = x0; x < x0 + 16; x++) {
            for (int z = z0; z < z0 + 16; z++) {
                chunk.setBlockState(pos.method_10103(x, BOTTOM_Y, z), class_2246.BEDROCK.method_9564());
                for (int y = world.method_31604(surfaceSection) << 4; y <= SURFACE_Y; y++) {
                    class_2680 state = y == SURFACE_Y ? class_2246.field_10219.method_9564()
                            : y >= SURFACE_Y - 3 ? class_2246.DIRT.method_9564()
                            : class_2246.STONE.method_9564();
                    chunk.setBlockState(pos.method_10103(x, y, z), state);
                }
            }
        }
    }

    private static void fill(class_638 world, int x1, int y1, int z1, int x2, int y2, int z2, class_2680 state) {
        for (int x = x1; x <= x2; x++) {
            for (int y = y1; y <= y2; y++) {
                for (int z = z1; z <= z2; z++) {
                    world.setBlockState(new class_2338(x, y, z), state);
                }
            }
        }
    }

    /** The local player, standing on the terrain at the origin, added to the world. */
    public static class_746 createPlayer(class_638 world) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + PLAYER_NAME).getBytes(StandardCharsets.UTF_8));
        class_746 player = new class_746(world, new GameProfile(id, PLAYER_NAME));
        int groundY = world.method_8624(class_2902.class_2903.field_13203, 0, 0);
        player.teleport(0.5, groundY, 0.5);
        world.addPlayer(player);
        return player;
    }

    /** The singleplayer server of a save directory. */
    public static class_1132 createServer(Path saveDir, String levelName) {
        return new class_1132(saveDir, new class_5219(levelName));
    }

    /**
     * The block the player looks at within its block reach (fluids are looked through), or null.
     * Walks the blocks along the line of sight from the eyes.
     */
    public static class_3965 crosshairTarget(class_638 world, class_1657 player) {
        double yaw = Math.toRadians(player.yaw);
        double pitch = Math.toRadians(player.pitch);
        double dx = -Math.sin(yaw) * Math.cos(pitch);
        double dy = -Math.sin(pitch);
        double dz = Math.cos(yaw) * Math.cos(pitch);
        double ox = player.method_23317();
        double oy = player.method_23320();
        double oz = player.method_23321();
        double reach = player.method_55754();

        int bx = (int) Math.floor(ox);
        int by = (int) Math.floor(oy);
        int bz = (int) Math.floor(oz);
        int stepX = dx > 0 ? 1 : -1;
        int stepY = dy > 0 ? 1 : -1;
        int stepZ = dz > 0 ? 1 : -1;
        double deltaX = dx == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dx);
        double deltaY = dy == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dy);
        double deltaZ = dz == 0 ? Double.POSITIVE_INFINITY : 1.0 / Math.abs(dz);
        double nextX = dx == 0 ? Double.POSITIVE_INFINITY : (dx > 0 ? bx + 1 - ox : ox - bx) * deltaX;
        double nextY = dy == 0 ? Double.POSITIVE_INFINITY : (dy > 0 ? by + 1 - oy : oy - by) * deltaY;
        double nextZ = dz == 0 ? Double.POSITIVE_INFINITY : (dz > 0 ? bz + 1 - oz : oz - bz) * deltaZ;
        double t = 0.0;
        // Each block that is not air and holds no fluid counts as a full cube here, and the hit
        // point is where the line of sight enters that cell; Minecraft's own raycast instead tests
        // each block's outline shape. When nothing lies within reach, this stub returns null,
        // whereas Minecraft keeps a missed hit result as the crosshair target.
        while (t <= reach) {
            class_2338 pos = new class_2338(bx, by, bz);
            class_2680 state = world.method_8320(pos);
            if (!state.isAir() && state.method_26227().method_15769()) {
                return new class_3965(new class_243(ox + dx * t, oy + dy * t, oz + dz * t), pos);
            }
            if (nextX <= nextY && nextX <= nextZ) {
                bx += stepX;
                t = nextX;
                nextX += deltaX;
            } else if (nextY <= nextZ) {
                by += stepY;
                t = nextY;
                nextY += deltaY;
            } else {
                bz += stepZ;
                t = nextZ;
                nextZ += deltaZ;
            }
        }
        return null;
    }
}
