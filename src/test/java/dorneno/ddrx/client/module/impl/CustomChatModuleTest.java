/*
 * Exercises the custom_chat overlay module by adding lines to the client's chat, calling
 * ChatComponentMixin's handlers directly, and comparing what the last frame drew. It covers the
 * normal and bubble layouts, whether the vanilla chat render is cancelled, the detail screen
 * swapping rows when the mode changes, and history written under the config directory on leaving a
 * world and shown again when the chat screen opens. The first two tests put the mode setting back
 * before returning, since the module's config object is shared through the registry.
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.gui.Ui;
import dorneno.ddrx.client.mixin.ChatComponentMixin;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class CustomChatModuleTest {
    @Test
    void receivedLinesShowInNormalAndBubbleModeWithTheVanillaChatHidden() throws InterruptedException {
        class_310 mc = Hud.join("custom_chat");
        ModuleConfig cfg = OverlayModuleRegistry.byId("custom_chat").config();
        receive(mc, "<Steve> hello there");
        receive(mc, "<Player> hi Steve");
        settle();
        // The later line is drawn first in the frame text.
        assertEquals(List.of("<Player> hi Steve", "<Steve> hello there"), TestClient.frameText());
        cfg.setExtra("mode", "BUBBLES");
        settle();
        // other players' bubbles carry the sender's name above them
        assertEquals(List.of("<Player> hi Steve", "Steve", "<Steve> hello there"), TestClient.frameText());
        assertTrue(vanillaChatHidden());

        // With the module disabled nothing is drawn, and the hide handler no longer cancels the
        // vanilla render.
        cfg.enabled = false;
        Hud.frame(1);
        assertTrue(TestClient.frameText().isEmpty());
        assertFalse(vanillaChatHidden());
        // Resets the mode so later tests start in normal mode.
        cfg.setExtra("mode", "NORMAL");
    }

    @Test
    void theModeStepperSwapsInTheModesOwnRows() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("custom_chat")));
        assertTrue(Ui.text().contains("Chat width: 280"), Ui.text().toString());
        Ui.click(300, 253); // the mode stepper, the 11th row
        assertTrue(Ui.text().containsAll(List.of("Mode: Bubbles", "Message animations")), Ui.text().toString());
        assertFalse(Ui.text().contains("Chat width: 280"), Ui.text().toString());
        Ui.click(300, 253);
        Ui.mc().method_1507(null);
    }

    @Test
    void historyIsSavedOnLeavingAndLoadedOnJoining() throws IOException, InterruptedException {
        class_310 mc = Hud.join("custom_chat");
        receive(mc, "<Steve> remember me");
        // Joining a world again makes the module save the previous history, which this test finds
        // in world_test.json.
        TestClient.joinWorld();
        String saved = Files.readString(FabricLoader.getInstance().getConfigDir().resolve("dorneno/chat/world_test.json"));
        assertTrue(saved.contains("\"text\":\"<Steve> remember me\""), saved);

        Hud.frame(1);
        // After the rejoin the loaded line is not on the HUD; it appears only once a class_408
        // chat screen is opened.
        assertTrue(TestClient.frameText().isEmpty(), "old lines have faded from the HUD");
        mc.method_1507(new class_408(""));
        settle();
        assertTrue(TestClient.frameText().contains("<Steve> remember me"), Hud.text());
        mc.method_1507(null);
    }

    /** Lets the chat's arrival and opening animations run out. */
    private static void settle() throws InterruptedException {
        Hud.frame(1);
        Thread.sleep(400);
        Hud.frame(1);
    }

    private static void receive(class_310 mc, String line) {
        class_2561 message = class_2561.method_43470(line);
        // The line is also sent through method_7353 before the hook is called by hand.
        mc.field_1724.method_7353(message, false);
        // ChatComponentMixin hooks the end of the chat HUD's addMessage
        Hud.hook(new ChatComponentMixin() { }, "dorneno$captureMessage", message, null, null,
                new CallbackInfo("method_44811", false));
    }

    /** Whether ChatComponentMixin cancels the vanilla chat's render. */
    private static boolean vanillaChatHidden() {
        // The callback is made cancellable so the handler can cancel it; isCancelled then reports
        // whether it did.
        CallbackInfo ci = new CallbackInfo("method_75804", true);
        Hud.hook(new ChatComponentMixin() { }, "dorneno$hideVanillaChat", ci);
        return ci.isCancelled();
    }
}
