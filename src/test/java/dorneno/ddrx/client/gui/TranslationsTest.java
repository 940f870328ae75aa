/*
 * Looks for untranslated keys on screen: every listed screen, one detail screen per module and a
 * bare HUD frame are drawn in each language with all modules enabled. Any drawn line containing
 * dorneno. is taken as a raw key and collected with its language. Screens are built through
 * suppliers, so each language gets a fresh instance whose text is resolved after the switch.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import net.minecraft.class_310;
import net.minecraft.class_437;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.DorneNoLanguage;
import dorneno.ddrx.client.config.LanguageSwitcher;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import standin.StandInClient;

/** Every DorneNo screen and the HUD with every module on, in English and German: no raw translation key is drawn. */
class TranslationsTest {
    @Test
    void screensAndHudShowNoRawKeysInEnglishOrGerman() {
        class_310 mc = TestClient.joinWorld();
        // All modules are on, so the HUD frame and the detail screens draw every module's text.
        OverlayModuleRegistry.all().forEach(m -> m.setEnabled(true));
        List<Supplier<class_437>> screens = new ArrayList<>(List.of(
                OverlayEditorScreen::new,
                () -> new ModBrowserScreen(null),
                () -> new DorneNoSettingsScreen(null),
                () -> new CreditsLicensesScreen(null),
                () -> new FriendsScreen(null),
                () -> new FriendsChatScreen(null),
                () -> new WaypointManagerScreen(null),
                () -> new WaypointEditorScreen(null, null, true),
                () -> new WaypointEditorScreen(null, null, false),
                () -> new KeyCaptureScreen(null, (key, mouse) -> { }),
                () -> new ShortcutEditorScreen(null, null, entry -> { }),
                () -> new CrosshairEditorScreen(null, OverlayModuleRegistry.byId("crosshair").config()),
                () -> new VanillaMenuMoreScreen(null, List.of())));
        for (OverlayModule module : OverlayModuleRegistry.all()) {
            screens.add(() -> new ModuleDetailScreen(null, module));
        }
        // A null screen leaves only the HUD to draw.
        screens.add(() -> null); // no screen: the HUD frame
        // A TreeSet keeps the failure message sorted by language and then by text.
        Set<String> raw = new TreeSet<>();
        for (DorneNoLanguage language : DorneNoLanguage.values()) {
            LanguageSwitcher.apply(mc, language, null);
            // Checks that the switch took effect before any screen is drawn.
            assertEquals(language, LanguageSwitcher.current(mc));
            for (Supplier<class_437> screen : screens) {
                mc.method_1507(screen.get());
                // Three frames let the screen lay out and draw its text before the frame text is
                // read.
                StandInClient.run(mc, 3);
                TestClient.frameText().stream().filter(s -> s.contains("dorneno.")).forEach(s -> raw.add(language + ": " + s));
            }
        }
        // Comparing against an empty set prints every raw key found, not just the first one.
        assertEquals(Set.of(), raw);
    }
}
