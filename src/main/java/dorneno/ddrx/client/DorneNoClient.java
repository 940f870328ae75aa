/*
 * Sets up the client side of the mod in one pass. It loads branding and config, probes the render
 * backend, starts the GPU effect compats, and registers keybinds, modules, cloud bridges, the IPC
 * server, HUD elements and rendering hooks. Lifecycle, connection and reload callbacks reset
 * caches and GPU effects, and tear down presence and IPC state. One end-of-tick handler does the
 * recurring work in a fixed order: deferred GPU resets, bridge and IPC ticks, a one-time restore
 * of the saved fullscreen mode with a short borderless reassert window, module ticks, and the
 * overlay editor key. The three static fields hold the state for that fullscreen sequence across
 * ticks.
 */
package dorneno.ddrx.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_442;

import dorneno.ddrx.DorneNo;
import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.cloudclient.CloudClientBridge;
import dorneno.ddrx.client.cloudclient.CloudClientPresenceBridge;
import dorneno.ddrx.client.cloudclient.CloudClientWorldTitleBridge;
import dorneno.ddrx.client.cloudclient.LauncherNotificationsIPC;
import dorneno.ddrx.client.cloudclient.ModIpcServer;
import dorneno.ddrx.client.cloudclient.PresenceRosterIPC;
import dorneno.ddrx.client.cloudclient.TitleVideoBackground;
import dorneno.ddrx.client.compat.RenderBackendProbe;
import dorneno.ddrx.client.compat.crosshair.CrosshairHookCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenCompats;
import dorneno.ddrx.client.compat.fullscreen.FullscreenManager;
import dorneno.ddrx.client.compat.fullscreen.FullscreenMode;
import dorneno.ddrx.client.compat.hudblur.HudBlurCompats;
import dorneno.ddrx.client.compat.liquidglass.LiquidGlassCompats;
import dorneno.ddrx.client.compat.motionblur.MotionBlurCompats;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompat;
import dorneno.ddrx.client.compat.outline.BlockOutlineCompats;
import dorneno.ddrx.client.compat.scoreboard.ScoreboardHookCompats;
import dorneno.ddrx.client.compat.statuseffects.StatusEffectsHookCompats;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.gui.OverlayEditorScreen;
import dorneno.ddrx.client.hud.CustomChatHudElement;
import dorneno.ddrx.client.hud.DorneNoHudElement;
import dorneno.ddrx.client.keybind.DorneNoKeybinds;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.AutoBorderlessFullscreenModule;
import dorneno.ddrx.client.module.impl.SaturationModule;
import dorneno.ddrx.client.module.impl.customchat.CustomChatHistory;
import dorneno.ddrx.client.navigation.NavigationService;
import dorneno.ddrx.client.navigation.WaypointWorldRenderer;
import dorneno.ddrx.client.render.GpuReloadGate;
import dorneno.ddrx.client.render.GuiSpriteRecolor;
import dorneno.ddrx.client.render.HudHeartTint;

@Environment(EnvType.CLIENT)
public class DorneNoClient implements ClientModInitializer {

    /**
     * The tick handler counts this down once per tick, but only while method_22683() is non-null.
     * At 60, the title-screen check first runs on the 61st such tick.
     */
    private static int fullscreenRestoreDelay = 60;
    /**
     * One-shot latch. Once set, the restore branch in the tick handler never runs again for the
     * life of the process.
     */
    private static boolean fullscreenModeRestored = false;
    /**
     * Set to 30 after the auto-borderless module applies. Each tick with a window spends one unit,
     * and while the mode is BORDERLESS each unit re-asserts the borderless placement.
     */
    private static int borderlessReassertTicks = 0;

    @Override
    public void onInitializeClient() {
        Branding.mode();
        ConfigManager.get();
        RenderBackendProbe.ensureProbed();

        // Config loading and the backend probe happen above, before any of these tryInit calls.
        HudBlurCompats.get().tryInit();
        LiquidGlassCompats.get().tryInit();
        MotionBlurCompats.get().tryInit();

        // The listener runs on every resource reload. It invalidates the gate and the recolor and
        // tint caches before any GPU reset.
        ResourceManagerHelper.get(class_3264.field_14188)
                .registerReloadListener(new SimpleSynchronousResourceReloadListener() {
                    @Override
                    public class_2960 getFabricId() {
                        return DorneNo.id("render_reload");
                    }

                    @Override
                    public void method_14491(class_3300 manager) {
                        GpuReloadGate.markReload();
                        SaturationModule.clearOutlineCache();
                        HudHeartTint.clearCache();
                        GuiSpriteRecolor.clearCache();
                        class_310 mc = class_310.method_1551();
                        // GPU effects are rebuilt here only when field_1687 is null. A reload with
                        // it set does no reset in this listener.
                        if (mc.field_1687 == null) {
                            resetGpuEffects();
                        }
                    }
                });

        // Shutdown order: chat history and the presence and title bridges are cleared first, then
        // the IPC server and title video stop, and the GPU effects are reset last.
        ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
            CustomChatHistory.get().onWorldLeave();
            CloudClientPresenceBridge.clear();
            CloudClientWorldTitleBridge.clear();
            ModIpcServer.stop();
            TitleVideoBackground.shutdown();
            resetGpuEffects();
        });

        DorneNoKeybinds.register();
        OverlayModuleRegistry.init();
        // The cloud bridges are bootstrapped before ModIpcServer.start(). The log line at the end
        // of this method reports whether CloudClientBridge became active.
        CloudClientBridge.bootstrap();
        CloudClientPresenceBridge.bootstrap();
        CloudClientWorldTitleBridge.bootstrap();
        ModIpcServer.start();

        HudElementRegistry.addLast(DorneNo.id("overlay"), new DorneNoHudElement());
        HudElementRegistry.addLast(DorneNo.id("custom_chat"), new CustomChatHudElement());
        CrosshairHookCompats.get().install();
        ScoreboardHookCompats.get().install();
        StatusEffectsHookCompats.get().install();

        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // The join work is queued with client.execute instead of running inside the connection
            // callback. The gate's disconnect flag is cleared before chat history and the bridges
            // sync.
            client.execute(() -> {
                GpuReloadGate.clearDisconnect();
                CustomChatHistory.get().onWorldJoin();
                CloudClientPresenceBridge.sync(client);
                CloudClientWorldTitleBridge.sync(client);
            });
        });

        // Runs inline and mirrors the shutdown cleanup, without stopping the IPC server or the
        // title video, so both survive a disconnect.
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            GpuReloadGate.markDisconnect();
            CustomChatHistory.get().onWorldLeave();
            CloudClientPresenceBridge.clear();
            CloudClientWorldTitleBridge.clear();
        });

        // The outline hook is installed only when the chosen compat reports support. Otherwise
        // block outlines are left alone.
        BlockOutlineCompat outline = BlockOutlineCompats.get();
        if (outline.isSupported()) {
            outline.install();
        }

        NavigationService.registerCommands();
        WaypointWorldRenderer.install();

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            GpuReloadGate.tick();
            // A pending reset waits for all three conditions: a reset is flagged, field_1687 is
            // null, and the gate is out of its quiet period. The flag is cleared before
            // resetGpuEffects so the reset fires once per request.
            if (GpuReloadGate.pendingGpuReset() && client.field_1687 == null
                    && !GpuReloadGate.inQuietPeriod()) {
                GpuReloadGate.clearPendingGpuReset();
                resetGpuEffects();
            }

            NavigationService.tick();
            CloudClientBridge.tickLanguage(client);
            CloudClientPresenceBridge.tick(client);
            CloudClientWorldTitleBridge.tick(client);
            LauncherNotificationsIPC.tick(client);
            PresenceRosterIPC.tick(client);
            TitleVideoBackground.tickPlaybackForScreen(client.field_1755);

            // Restore the saved fullscreen mode once the title screen is up and no overlay is showing.
            if (!fullscreenModeRestored && client.method_22683() != null) {
                // While the delay is above zero, the screen is not checked at all. When it reaches
                // zero, each later tick re-tests method_18506() and the class_442 screen until
                // both hold.
                if (fullscreenRestoreDelay > 0) {
                    fullscreenRestoreDelay--;
                } else if (client.method_18506() == null && client.field_1755 instanceof class_442) {
                    // The latch is set before restoring, so the restore and the auto-borderless
                    // apply happen at most once.
                    fullscreenModeRestored = true;
                    // The module is told the window is ready before the saved mode is restored and
                    // before applyIfEnabled runs.
                    AutoBorderlessFullscreenModule.markWindowReady();
                    restoreSavedFullscreenMode(client);
                    // The module is looked up by id and cast. If the registry returns null for
                    // that id, the saved-mode restore still runs but no reassert window starts.
                    AutoBorderlessFullscreenModule autoMod =
                            (AutoBorderlessFullscreenModule) OverlayModuleRegistry.byId("auto_borderless_fullscreen");
                    if (autoMod != null) {
                        autoMod.applyIfEnabled();
                        borderlessReassertTicks = 30;
                    }
                }
            }
            // Example: after applyIfEnabled sets 30, the next 30 ticks with a window each
            // decrement the counter. Placement is re-asserted on each of those ticks only while
            // fullscreen compat is supported and the mode stays BORDERLESS.
            if (borderlessReassertTicks > 0 && client.method_22683() != null) {
                borderlessReassertTicks--;
                if (FullscreenCompats.get().isSupported()
                        && FullscreenManager.get().mode() == FullscreenMode.BORDERLESS) {
                    FullscreenManager.get().reassertBorderlessPlacement();
                }
            }

            // Each registered module ticks after the bridge, IPC and fullscreen work of the same
            // tick.
            for (OverlayModule module : OverlayModuleRegistry.all()) {
                module.tick();
            }

            // The editor opens only when field_1755 is null. A press while another screen is
            // showing opens nothing.
            if (DorneNoKeybinds.openOverlay.method_1436()) {
                if (client.field_1755 == null) {
                    client.method_1507(new OverlayEditorScreen());
                }
            }
        });

        DorneNo.LOGGER.info("DorneNo client ready (" + Branding.displayName()
                + ", cloudbridge=" + CloudClientBridge.isActive() + ")");
    }

    /**
     * All three compats are reset before any is re-initialized, so no tryInit runs while another
     * effect still holds its old state.
     */
    private static void resetGpuEffects() {
        HudBlurCompats.get().reset();
        LiquidGlassCompats.get().reset();
        MotionBlurCompats.get().reset();
        HudBlurCompats.get().tryInit();
        LiquidGlassCompats.get().tryInit();
        MotionBlurCompats.get().tryInit();
    }

    /**
     * Does nothing when the auto-borderless module is enabled, because the tick handler calls
     * applyIfEnabled on that module right after this. Otherwise it reads the saved mode by name.
     * If the name is missing or unparseable, it uses the game option read through
     * method_42447().method_41753(): true maps to EXCLUSIVE and false to OFF. OFF, or a missing
     * fullscreen compat, leaves the window unchanged. Example: no saved name and the option true
     * gives setFullscreenMode(EXCLUSIVE, false).
     */
    private static void restoreSavedFullscreenMode(class_310 client) {
        ModuleConfig autoCfg = ConfigManager.get().moduleConfig("auto_borderless_fullscreen");
        if (autoCfg.enabled) {
            return;
        }

        DorneNoConfig cfg = ConfigManager.get();
        FullscreenMode saved = FullscreenMode.fromName(cfg.savedFullscreenMode, null);
        if (saved == null) {
            saved = client.field_1690.method_42447().method_41753()
                    ? FullscreenMode.EXCLUSIVE : FullscreenMode.OFF;
        }

        if (saved == FullscreenMode.OFF || !FullscreenCompats.get().isSupported()) {
            return;
        }
        FullscreenManager.get().setFullscreenMode(saved, false);
    }
}
