package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3264;
import net.minecraft.class_3300;
import net.minecraft.class_437;

import dorneno.ddrx.client.compat.UiGraphicsStatus;
import dorneno.ddrx.client.config.ConfigManager;
import standin.StandInInput;
import standin.StandInInput.Keysym;

/** The rows sit at x 170..470 (label left, control from x 320), from y 52, 32 px apart. */
class DorneNoSettingsScreenTest {
    @Test
    void languageStepperSwitchesMinecraftsLanguageReloadsAndReopens() throws Exception {
        class_310 mc = Ui.mc();
        // Counts resource reloads. Each language switch must cause exactly one, which gives 2 in
        // all.
        AtomicInteger reloads = new AtomicInteger();
        ResourceManagerHelper.get(class_3264.field_14188).registerReloadListener(new SimpleSynchronousResourceReloadListener() {
            @Override
            public class_2960 getFabricId() {
                return class_2960.method_60655("test", "reloads");
            }

            @Override
            public void method_14491(class_3300 manager) {
                reloads.incrementAndGet();
            }
        });
        Ui.open(new DorneNoSettingsScreen(null));
        assertTrue(Ui.text().contains("English"));

        // One step goes from English to German and the next wraps back to English.
        for (String code : new String[] {"de_de", "en_us"}) {
            class_437 before = Ui.screen();
            Ui.click(420, 62);
            assertEquals(code, mc.method_1526().method_4669());
            // The choice is also written to options.txt.
            assertTrue(Files.readString(FabricLoader.getInstance().getGameDir().resolve("options.txt")).contains("lang:" + code + "\n"));
            assertInstanceOf(DorneNoSettingsScreen.class, Ui.screen());
            // After the reload the settings screen is a new instance, not the old one.
            assertNotSame(before, Ui.screen());
        }
        assertEquals(2, reloads.get());
        assertTrue(Ui.text().contains("English"));
    }

    @Test
    void designGraphicsPresetAndToggleRowsChangeTheConfigAndBackSaves() {
        // Enhanced graphics start off, so the UI style row is hidden at first.
        ConfigManager.get().advancedStylesEnabled = false;
        Ui.open(new DorneNoSettingsScreen(null));
        String uiStyleLabel = class_2561.method_43471("dorneno.settings.ui_style").getString();
        String disabledReason = UiGraphicsStatus.reason().getString();
        assertStatusShown();
        assertFalse(Ui.text().contains(uiStyleLabel));

        Ui.click(400, 94);  // UI design: Rounded pixels -> Classic
        Ui.click(320, 159); // enhanced graphics on, saved at once; adds the UI style and overlay preset rows
        assertTrue(Ui.saved().get("advancedStylesEnabled").getAsBoolean());
        assertTrue(Ui.text().contains(uiStyleLabel));
        assertNotEquals(disabledReason, UiGraphicsStatus.reason().getString());
        assertStatusShown();
        Ui.click(420, 258); // overlay preset: Performance -> Normal

        StandInInput.moveTo(320, 200);
        // Five notches down brings the later rows into view. The clicks below use the scrolled
        // layout once settle() has run.
        StandInInput.scroll(-5);
        Ui.settle();
        Ui.click(450, 166); // connect overlays off, which turns the style override off and disables it
        Ui.click(450, 198); // so this click on the style override changes nothing
        Ui.click(450, 230); // overlay animations off
        Ui.tap(Keysym.ESCAPE);
        assertNull(Ui.screen());

        JsonObject saved = Ui.saved();
        assertEquals("CLASSIC", saved.get("uiSurfaceDesign").getAsString());
        assertEquals("NORMAL", saved.get("overlayStylePreset").getAsString());
        // fps takes the preset's NORMAL, while shortcuts keeps PERFORMANCE.
        assertEquals("NORMAL", Ui.savedModule("fps").get("renderStyle").getAsString());
        assertEquals("PERFORMANCE", Ui.savedModule("shortcuts").get("renderStyle").getAsString());
        assertFalse(saved.get("connectAdjacentOverlays").getAsBoolean());
        assertFalse(saved.get("differentStyleOverride").getAsBoolean());
        assertFalse(saved.get("overlayAnimationsEnabled").getAsBoolean());
    }

    /** The graphics status line: the first wrapped line of the reason is drawn. */
    private static void assertStatusShown() {
        String reason = UiGraphicsStatus.reason().getString();
        // Only the reason's first wrapped line is drawn, so a prefix match is enough. Blank lines
        // are skipped because every string starts with "".
        assertTrue(Ui.text().stream().anyMatch(s -> !s.isBlank() && reason.startsWith(s)), Ui.text().toString());
    }

    @Test
    void highlightColourPickerClosesOnAClickOutsideAndKeepsTheColour() {
        ConfigManager.get().advancedStylesEnabled = false;
        Ui.open(new DorneNoSettingsScreen(null));
        // "Choose color" opens the picker below it: the hue bar's left end (red), then the square's top right.
        Ui.click(395, 126);
        Ui.click(323, 229);
        // Red hue at full saturation and value, with the alpha 0x60 of the old highlight kept,
        // gives 0x60FF0000.
        Ui.click(466, 147);
        Ui.click(100, 100); // outside the picker: it closes
        // This click only reaches the toggle underneath if the picker has really closed.
        Ui.click(400, 159); // where it was: enhanced graphics on
        assertTrue(ConfigManager.get().advancedStylesEnabled);
        Ui.tap(Keysym.ESCAPE);
        assertEquals(0x60FF0000, Ui.saved().get("uiHighlightColor").getAsInt());
    }

    @Test
    void copyLogsAndCreditsFromTheFooter() {
        ConfigManager.get().advancedStylesEnabled = false;
        Ui.open(new DorneNoSettingsScreen(null));
        StandInInput.moveTo(320, 200);
        StandInInput.scroll(-5);
        Ui.settle();
        // Scrolled to the end: credits at y 258, copy logs at y 286.
        Ui.click(320, 297);
        assertTrue(Ui.mc().field_1774.method_1460().startsWith("DorneNo diagnostics\n"));
        Ui.click(320, 269);
        assertInstanceOf(CreditsLicensesScreen.class, Ui.screen());
        assertTrue(Ui.text().stream().anyMatch(s -> s.contains("ReGlass")), Ui.text().toString());
        Ui.click(320, 339);
        assertInstanceOf(DorneNoSettingsScreen.class, Ui.screen());
    }
}
