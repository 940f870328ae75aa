/*
 * Drives the screens' restyling through the UI helpers in two tests. The first joins a world and
 * opens the class_433 screen with Escape, then applies restylePause through a WidgetHost built on
 * ScreenWidgetsAccessor. It clicks pills through to the class_429 hub and the class_446 screen,
 * and checks that Escape, gui.done and DorneNo's settings and mod browser screens each return to
 * the same instance they left. The second opens StyledOptionsScreen and checks that its labels
 * render and that closeWithAnimation holds the next screen back until Ui.settle.
 */
package dorneno.ddrx.client.ui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_364;
import net.minecraft.class_4185;
import net.minecraft.class_429;
import net.minecraft.class_433;
import net.minecraft.class_437;
import net.minecraft.class_446;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.gui.DorneNoSettingsScreen;
import dorneno.ddrx.client.gui.ModBrowserScreen;
import dorneno.ddrx.client.gui.Ui;
import dorneno.ddrx.client.mixin.accessor.ScreenWidgetsAccessor;
import dorneno.ddrx.client.ui.widget.PillButton;
import standin.StandInInput.Keysym;

/** The restyles the pause and options mixins run at the end of their screens' init, called here the same way. */
class VanillaMenuLayoutTest {
    @Test
    void restyledPauseAndOptionsButtonsOpenTheOptionsVideoSettingsModBrowserAndSettings() {
        TestClient.joinWorld();
        Ui.tap(Keysym.ESCAPE);
        class_433 pause = assertInstanceOf(class_433.class, Ui.screen());
        // The action mapper passes each action through unchanged, and every message gets the
        // sliders icon.
        VanillaMenuLayout.restylePause(pause, host(pause), action -> action, message -> DorneNoIcons::sliders);
        // No class_4185 child may survive the restyle; clickPill relies on the PillButtons added
        // in their place.
        assertFalse(pause.method_25396().stream().anyMatch(c -> c instanceof class_4185));

        clickPill(pause, "menu.options");
        class_429 hub = assertInstanceOf(class_429.class, Ui.screen());
        VanillaMenuLayout.restyleHub(hub, action -> action);
        clickPill(hub, "options.video");
        assertInstanceOf(class_446.class, Ui.screen());
        Ui.tap(Keysym.ESCAPE);
        // assertSame checks identity: Escape must return to this hub instance, not a fresh one.
        assertSame(hub, Ui.screen());

        // The mod browser and settings chrome buttons open DorneNo's screens over the menu they come from.
        Ui.open(new DorneNoSettingsScreen(hub));
        Ui.tap(Keysym.ESCAPE);
        assertSame(hub, Ui.screen());
        VanillaMenuLayout.restyleHub(hub, action -> action); // as on every init of the hub
        clickPill(hub, "gui.done");
        assertSame(pause, Ui.screen());
        Ui.open(new ModBrowserScreen(pause));
        Ui.tap(Keysym.ESCAPE);
        assertSame(pause, Ui.screen());
    }

    @Test
    void optionsScreensDrawThroughTheMenuRendererAndCloseAfterTheExitAnimation() {
        TestClient.get();
        StyledOptionsScreen hub = new StyledOptionsScreen();
        Ui.open(hub);
        assertTrue(Ui.text().contains(class_2561.method_43471("options.video").getString()), Ui.text().toString());

        VanillaMenuTransition.of(hub).closeWithAnimation(() -> Ui.mc().method_1507(new ModBrowserScreen(hub)));
        // The next screen is passed as a callback, so right after the call the hub is still
        // current; only Ui.settle lets the exit animation finish and run it.
        assertSame(hub, Ui.screen());
        Ui.settle();
        assertInstanceOf(ModBrowserScreen.class, Ui.screen());
    }

    /** The options hub with what OptionsScreenMixin adds to its init, background and render. */
    private static final class StyledOptionsScreen extends class_429 {
        StyledOptionsScreen() {
            super(null, Ui.mc().field_1690);
        }

        @Override
        protected void method_25426() {
            // Super init comes first so that restyleHub finds the vanilla buttons it replaces with
            // pills.
            super.method_25426();
            VanillaMenuTransition.of(this).onInit();
            VanillaMenuLayout.restyleHub(this, action -> action);
        }

        @Override
        public void method_25420(class_332 gfx, int mouseX, int mouseY, float delta) {
            // The vanilla background is not drawn; drawStyledBackground replaces it entirely.
            VanillaMenuRenderer.drawStyledBackground(this, gfx);
        }

        @Override
        public void method_25394(class_332 gfx, int mouseX, int mouseY, float delta) {
            // The vanilla render is handed over as a callback, so renderStyled decides when the
            // base screen draws within the styled frame.
            VanillaMenuRenderer.renderStyled(this, gfx, mouseX, mouseY, delta, () -> super.method_25394(gfx, mouseX, mouseY, delta));
        }
    }

    private static VanillaMenuLayout.WidgetHost host(class_437 screen) {
        ScreenWidgetsAccessor access = (ScreenWidgetsAccessor) screen;
        return new VanillaMenuLayout.WidgetHost() {
            @Override
            public void remove(class_339 widget) {
                access.dorneno$removeWidget(widget);
            }

            @Override
            public <T extends class_339> T add(T widget) {
                return access.dorneno$addRenderableWidget(widget);
            }
        };
    }

    /** Clicks the centre of the pill that replaced the vanilla button labelled {@code key}. */
    private static void clickPill(class_437 screen, String key) {
        for (class_364 child : screen.method_25396()) {
            if (child instanceof PillButton pill && VanillaMenuLayout.matches(pill.method_25369(), key)) {
                // Only the first matching pill is clicked, at its centre: a pill at 100,50 sized
                // 200 by 20 is clicked at 200.0, 60.0.
                Ui.click(pill.method_46426() + pill.method_25368() / 2.0, pill.method_46427() + pill.method_25364() / 2.0);
                return;
            }
        }
        throw new AssertionError("no pill for " + key);
    }
}
