/*
 * Runs once per client tick: it refreshes waypoint scope and navigation state, then watches
 * whether the player is dead. On the tick a death begins, it can store a single death waypoint and
 * post a chat message whose clickable part runs the dorneno-waypoint command. That command,
 * registered by registerCommands, rebuilds a waypoint from its arguments and opens the editor with
 * it. tick also deletes death waypoints once the living player comes near, and opens the editor on
 * key presses; dead and lastPlayer carry the death latch between ticks.
 */
package dorneno.ddrx.client.navigation;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.WaypointEditorScreen;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.ModuleKeyBind;

/** Client-side coordination: death waypoints, the death command, and requests to open the editor. */
@Environment(EnvType.CLIENT)
public final class NavigationService {
    /**
     * Death state from the previous tick. Work happens only on the alive-to-dead transition, so
     * one death yields one waypoint and one message.
     */
    private static boolean dead;
    /** The player instance last seen; a new instance clears the death latch. */
    private static Object lastPlayer;

    private NavigationService() {
    }

    public static void tick() {
        class_310 mc = class_310.method_1551();
        // These updates run before the null-player check, so they happen even while no player
        // exists.
        WaypointStore.updateScope();
        NavigationState.tick();
        ModuleConfig cfg = ConfigManager.get().moduleConfig("waypoints");

        // With no player the latch resets, so nothing carries over into the next player instance.
        if (mc.field_1724 == null) {
            dead = false;
            lastPlayer = null;
            return;
        }

        // Compared by reference: any different player object clears the latch, even if the new one
        // is already dead.
        if (mc.field_1724 != lastPlayer) {
            lastPlayer = mc.field_1724;
            dead = false;
        }

        boolean nowDead = mc.field_1724.method_29504();
        if (cfg.enabled && nowDead && !dead && WaypointStore.available()) {
            Waypoint w = new Waypoint();
            w.name = "Last death";
            w.death = true;
            w.endColor = 0xFFAAAAAA;
            w.color = 0xFFAAAAAA;
            w.dimension = WaypointStore.dimension();
            w.x = mc.field_1724.method_31477();
            w.y = mc.field_1724.method_31478();
            w.z = mc.field_1724.method_31479();

            // The waypoint is stored only when deathWaypoint is on, a world is loaded, and the
            // death y is at or above the value method_31607 returns. Every older death waypoint is
            // removed first.
            if (cfg.extraBoolean("deathWaypoint", true) && mc.field_1687 != null && w.y >= mc.field_1687.method_31607()) {
                for (Waypoint old : WaypointStore.all()) {
                    // Keep only the latest death waypoint.
                    if (old.death) WaypointStore.remove(old.id);
                }
                WaypointStore.put(w);
            }


            // The chat message depends only on deathChat, so it is posted even when the waypoint
            // was not stored. %.0f rounds each coordinate, for example 12.6 to 13, and Locale.ROOT
            // keeps the formatting independent of the user's locale.
            if (cfg.extraBoolean("deathChat", true)) {
                String command = String.format(
                        Locale.ROOT,
                        "/dorneno-waypoint %.0f %.0f %.0f %s",
                        w.x, w.y, w.z, w.dimension);
                class_5250 message = class_2561.method_43470(
                                String.format(Locale.ROOT, "Death: %.0f / %.0f / %.0f  ", w.x, w.y, w.z))
                        .method_27694(s -> s.method_36139(0xBBBBBB));
                message.method_10852(class_2561.method_43470("[Create Waypoint]").method_27694(s -> s
                        .method_36139(0x77DD88)
                        .method_30938(true)
                        .method_10958(new class_2558.class_10609(command))));
                mc.field_1705.method_1743().method_1812(message);
            }
        }

        // Stored after the checks above, so the next tick compares against this tick's state.
        dead = nowDead;

        // While alive, death waypoints in the current dimension within deathRadius blocks
        // horizontally (15 by default) are deleted, so walking back to the death spot clears its
        // marker.
        if (cfg.enabled && !nowDead) {
            int radius = cfg.extraInt("deathRadius", 15);
            for (Waypoint w : WaypointStore.currentDimension()) {
                if (w.death && NavigationState.horizontalDistance(w) <= radius) {
                    WaypointStore.remove(w.id);
                }
            }
        }

        // Opens a blank editor when the create-waypoint key fires, no screen is showing and the
        // waypoints module is enabled.
        if (DorneNoKeybinds.createWaypoint.method_1436()
                && mc.field_1755 == null
                && cfg.enabled) {
            mc.method_1507(new WaypointEditorScreen(null, null, false));
        }

        ModuleConfig direction = ConfigManager.get().moduleConfig("get_direction");

        // This default key opens the direction editor only while ModuleKeyBind reports no binding
        // for the get_direction module.
        if (DorneNoKeybinds.getDirection.method_1436()
                && mc.field_1755 == null
                && direction.enabled
                && !ModuleKeyBind.isBound(direction)) {
            mc.method_1507(new WaypointEditorScreen(null, null, true));
        }
    }

    /**
     * Registers the command that the death chat link runs. It takes three coordinates limited to
     * ±30,000,000 and a greedy dimension string that takes the rest of the input.
     */
    public static void registerCommands() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, access) -> dispatcher.register(
                ClientCommandManager.literal("dorneno-waypoint")
                        .then(ClientCommandManager.argument("x", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                                .then(ClientCommandManager.argument("y", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                                        .then(ClientCommandManager.argument("z", DoubleArgumentType.doubleArg(-30_000_000, 30_000_000))
                                                .then(ClientCommandManager.argument("dimension", StringArgumentType.greedyString())
                                                        .executes(ctx -> {
                                                            // The rebuilt waypoint is not flagged as a death
                                                            // waypoint, so the radius cleanup in tick never
                                                            // deletes it.
                                                            Waypoint w = new Waypoint();
                                                            w.name = "Last death";
                                                            w.endColor = 0xFFAAAAAA;
                                                            w.color = 0xFFAAAAAA;
                                                            w.x = DoubleArgumentType.getDouble(ctx, "x");
                                                            w.y = DoubleArgumentType.getDouble(ctx, "y");
                                                            w.z = DoubleArgumentType.getDouble(ctx, "z");
                                                            w.dimension = StringArgumentType.getString(ctx, "dimension");

                                                            // A waypoint that fails WaypointStore.valid is
                                                            // dropped without feedback; the command still
                                                            // returns 1.
                                                            if (WaypointStore.valid(w)) {
                                                                // The screen is opened through execute rather than
                                                                // directly inside the command callback.
                                                                class_310.method_1551().execute(() ->
                                                                        class_310.method_1551().method_1507(
                                                                                new WaypointEditorScreen(null, w, false)));
                                                            }

                                                            return 1;
                                                        })))))));
    }
}
