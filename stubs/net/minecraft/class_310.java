// Stand-in for Minecraft's MinecraftClient (class_310), not the game: one client with a tick and a frame, run by standin.StandInClient.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;

import org.lwjgl.glfw.GLFW;

import standin.StandInWorld;
import standin.StandInWorldFrame;

public class class_310 {
    private static class_310 instance;

    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final class_1041 window;
    private final class_374 toastManager;
    private final class_1076 languageManager;
    private final class_3300 resourceManager;
    private final class_1060 textureManager;
    private final class_1144 soundManager;
    private final class_276 framebuffer;
    private final class_10151 shaderLoader;
    private final class_9779.class_9781 tickCounter;
    private final class_320 session = new class_320(StandInWorld.PLAYER_NAME);
    private class_634 networkHandler;
    private class_1132 server;
    private class_642 serverEntry;

    public final class_315 field_1690;
    public final class_327 field_1772;
    public final class_312 field_1729;
    public final class_309 field_1774;
    public final class_329 field_1705;
    public final class_757 field_1773;
    public class_437 field_1755;
    public class_638 field_1687;
    public class_746 field_1724;
    public class_636 field_1761;
    public class_239 field_1765;

    /** The last frame's drawing, kept for reading. */
    public class_332 lastFrame;
    /** The last world frame, kept for reading (null until one is rendered). */
    public StandInWorldFrame lastWorldFrame;

    public class_310() {
        instance = this;
        this.window = new class_1041();
        this.field_1690 = new class_315();
        this.field_1772 = new class_327();
        this.field_1729 = new class_312();
        this.field_1774 = new class_309();
        this.field_1774.method_1472(window.method_4490());
        this.field_1729.method_1607(window.method_4490());
        this.field_1705 = new class_329();
        this.field_1773 = new class_757();
        this.toastManager = new class_374();
        this.languageManager = new class_1076();
        this.resourceManager = new class_3300();
        this.textureManager = new class_1060();
        this.soundManager = new class_1144();
        // Fixed at 1280 by 720 here, whatever the window's size; the game sizes its main
        // framebuffer to the window's framebuffer.
        this.framebuffer = new class_6367(1280, 720);
        this.shaderLoader = new class_10151();
        this.tickCounter = new class_9779.class_9781(1.0F);
    }

    public static class_310 method_1551() {
        return instance;
    }

    /** Queues work for the next tick. */
    public void execute(Runnable task) {
        // Always queued here, even from the client's own thread; the game runs such a task at once
        // when it is not already running queued tasks.
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    public void method_1507(class_437 screen) {
        if (field_1755 != null) {
            field_1755.method_25432();
        }
        // A null screen stays null here; the game puts up the title screen when no world is
        // loaded, and may put up the death screen for a dead player.
        field_1755 = screen;
        field_1729.setCursorLocked(screen == null && field_1687 != null);
        if (screen != null) {
            screen.method_25423(this, window.method_4486(), window.method_4502());
        }
    }

    /** Opens the pause menu. */
    public void method_20539(boolean pauseOnly) {
        method_1507(new class_433(!pauseOnly));
    }

    /** One game tick: queued work, the HUD, world and crosshair target, the screen, the vanilla key bindings, then Fabric's END_CLIENT_TICK. */
    public void method_1574() {
        GLFW.glfwPollEvents();
        while (true) {
            Runnable task;
            synchronized (tasks) {
                task = tasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        field_1705.tick();
        if (field_1687 != null) {
            field_1687.tick();
            field_1765 = StandInWorld.crosshairTarget(field_1687, field_1724);
        }
        if (field_1755 != null) {
            field_1755.method_25393();
        }
        if (field_1755 == null && field_1687 != null) {
            if (field_1690.chatKey.method_1436()) {
                method_1507(new class_408(""));
            } else if (field_1690.commandKey.method_1436()) {
                method_1507(new class_408("/"));
            }
        }
        while (field_1690.field_1824.method_1436()) {
            field_1690.method_31043(field_1690.method_31044().method_31036());
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    /** One frame: in a world the camera at the player's eyes, the world frame and the HUD elements in their order, then the open screen, then the toasts. */
    public void method_1523(boolean tick) {
        // The tick argument is ignored and no tick runs here; when it is true, the game runs the
        // game ticks that are due in this frame.
        class_332 context = new class_332(window.method_4486(), window.method_4502());
        if (field_1687 != null) {
            field_1773.method_19418().update(field_1724.method_33571(), field_1724.yaw, field_1724.pitch);
            lastWorldFrame = new StandInWorldFrame(field_1724);
            lastWorldFrame.render();
            HudElementRegistry.render(context, tickCounter);
        }
        if (field_1755 != null) {
            int mouseX = (int) field_1729.method_68879(window);
            int mouseY = (int) field_1729.method_68883(window);
            field_1755.renderFrame(context, mouseX, mouseY, tickCounter.method_60637(false));
        }
        toastManager.method_1996(context);
        lastFrame = context;
    }

    /** Joins the stand-in flat world: a singleplayer world when {@code server} is set, else the server {@code entry}. */
    public void joinWorld(class_1132 server, class_642 entry) {
        this.server = server;
        this.serverEntry = entry;
        this.field_1687 = StandInWorld.createWorld();
        this.field_1724 = StandInWorld.createPlayer(field_1687);
        this.field_1761 = new class_636();
        this.networkHandler = new class_634();
        ClientCommandManager.registerCommands();
        method_1507(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(networkHandler, new ClientPlayConnectionEvents.PacketSender(), this);
    }

    /** Leaves the world: Fabric's DISCONNECT, then the world, player and connection are gone. */
    public void disconnect() {
        if (networkHandler == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(networkHandler, this);
        this.networkHandler = null;
        this.field_1687 = null;
        this.field_1724 = null;
        this.field_1761 = null;
        this.server = null;
        this.serverEntry = null;
        this.field_1765 = null;
    }

    /** Leaves the world with a reason, as the game does before connecting elsewhere. */
    public void method_73360(class_2561 reason) {
        disconnect();
    }

    /** Stops the client: Fabric's CLIENT_STOPPING, then the window goes. */
    public void stop() {
        ClientLifecycleEvents.CLIENT_STOPPING.invoker().onClientStopping(this);
        GLFW.glfwDestroyWindow(window.method_4490());
    }

    public boolean method_74187() {
        long handle = window.method_4490();
        return GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_LEFT_SHIFT) == GLFW.GLFW_PRESS
                || GLFW.glfwGetKey(handle, GLFW.GLFW_KEY_RIGHT_SHIFT) == GLFW.GLFW_PRESS;
    }

    public class_320 method_1548() {
        return session;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_4071 method_18506() {
        // Always null here, so no loading overlay is ever reported; the game returns its current
        // overlay.
        return null;
    }

    public class_3300 method_1478() {
        return resourceManager;
    }

    public class_1060 method_1531() {
        return textureManager;
    }

    public class_1076 method_1526() {
        return languageManager;
    }

    public class_374 method_1566() {
        return toastManager;
    }

    public class_1144 method_1483() {
        return soundManager;
    }

    /** Reloads resources: Fabric's client reload listeners run with the resource manager. */
    public CompletableFuture<Void> method_1521() {
        // The reload runs at once and a completed future comes back; the game reloads in the
        // background and completes the future later.
        ResourceManagerHelper.get(class_3264.field_14188).reload(resourceManager);
        return CompletableFuture.completedFuture(null);
    }

    public class_1132 method_1576() {
        return server;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public boolean method_1496() {
        return server != null;
    }

    public boolean method_1542() {
        return server != null;
    }

    public class_634 method_1562() {
        return networkHandler;
    }

    public class_276 method_1522() {
        return framebuffer;
    }

    public class_10151 method_62887() {
        return shaderLoader;
    }

    public class_1297 method_1560() {
        return field_1724;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }
}
