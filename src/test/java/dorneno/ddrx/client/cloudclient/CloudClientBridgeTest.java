package dorneno.ddrx.client.cloudclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.class_310;

import dorneno.ddrx.brand.Branding;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.config.DorneNoConfig;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.config.OverlayStylePreset;
import dorneno.ddrx.client.config.RenderStyle;
import dorneno.ddrx.cloudclient.CloudClientTransfer;
import standin.StandInClient;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CloudClientBridgeTest {
    private static class_310 mc;

    @BeforeAll
    static void start() throws Exception {
        TransferGame.clean();
        mc = TransferGame.start("{\"ui_quality\": \"High\", \"overlay_quality\": \"default\", \"language\": \"de-DE\","
                + " \"notify_friend_online\": false, \"launcher_theme\": \"dark\"}");
    }

    private static JsonObject transferFile() throws Exception {
        return JsonParser.parseString(Files.readString(CloudClientTransfer.path())).getAsJsonObject();
    }

    @Test
    @Order(1)
    void launcherSettingsSetDorneNosOnStart() {
        DorneNoConfig config = ConfigManager.get();
        assertTrue(CloudClientBridge.isActive());
        assertTrue(Branding.isCloudClient());
        assertEquals(RenderStyle.EPIC, config.uiRenderStyle);
        assertEquals(OverlayStylePreset.NORMAL, config.overlayStylePreset);
        assertEquals(RenderStyle.NORMAL, config.moduleConfig("coordinates").renderStyle);
        assertFalse(CloudClientBridge.notifyFriendOnlineEnabled());
        assertTrue(CloudClientBridge.notifyFriendActivityEnabled());

        assertEquals(DorneNoLanguage.ENGLISH, LanguageSwitcher.current(mc));
        StandInClient.run(mc, 1);
        assertEquals(DorneNoLanguage.GERMAN, LanguageSwitcher.current(mc));
    }

    @Test
    @Order(2)
    void configSavesWriteBackInTheLaunchersSpellingsKeepingOtherFields() throws Exception {
        LanguageSwitcher.apply(mc, DorneNoLanguage.ENGLISH, null);
        ConfigManager.get().uiRenderStyle = RenderStyle.PERFORMANCE;
        ConfigManager.get().overlayStylePreset = OverlayStylePreset.CUSTOM;
        ConfigManager.save();
        StandInClient.run(mc, 2);

        JsonObject file = transferFile();
        assertEquals("performance", file.get("ui_quality").getAsString());
        assertEquals("custom", file.get("overlay_quality").getAsString());
        assertEquals("en", file.get("language").getAsString());
        assertFalse(file.get("notify_friend_online").getAsBoolean());
        assertEquals("dark", file.get("launcher_theme").getAsString());
        assertEquals(DorneNoLanguage.ENGLISH, LanguageSwitcher.current(mc));
    }

    @Test
    @Order(3)
    void emptyBrokenOrMissingFileLeavesTheBridgeInactive() throws Exception {
        for (String content : new String[] {"", "{\"ui_quality\": [", null}) {
            if (content == null) {
                Files.delete(CloudClientTransfer.path());
            } else {
                Files.writeString(CloudClientTransfer.path(), content);
            }
            CloudClientBridge.bootstrap();
            assertFalse(CloudClientBridge.isActive(), String.valueOf(content));
        }
        ConfigManager.save();
        assertFalse(Files.exists(CloudClientTransfer.path()));
    }
}
