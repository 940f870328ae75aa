/*
 * Opens the crosshair module's detail screen, moves on to CrosshairEditorScreen, then paints and
 * erases cells on its 17 by 17 grid with simulated mouse input. It checks both the config saved on
 * Done and the rectangles drawForHud fills from it.
 */
package dorneno.ddrx.client.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;

import org.junit.jupiter.api.Test;

import net.minecraft.class_332;

import dorneno.ddrx.client.TestClient;
import dorneno.ddrx.client.config.ConfigManager;
import dorneno.ddrx.client.module.OverlayModuleRegistry;
import dorneno.ddrx.client.module.impl.CrosshairModule;
import standin.StandInInput;

class CrosshairEditorScreenTest {
    @Test
    void paintedPixelsAreStoredAsACustomCrosshairAndDrawn() {
        TestClient.joinWorld();
        Ui.open(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("crosshair")));
        Ui.click(250, 253); // "draw", the 11th row
        assertInstanceOf(CrosshairEditorScreen.class, Ui.screen());

        // The 17 x 17 grid: 14 px cells from (201, 64); cell (c, r) is centred on (208 + 14c, 71 + 14r).
        StandInInput.drag(208, 71, 236, 71); // paints cells (0..2, 0)
        // 208 + 14 * 8 = 320 and 71 + 14 * 8 = 183.
        Ui.click(320, 183);                  // paints the centre (8, 8)
        StandInInput.moveTo(222, 71);        // the right button erases (1, 0)
        StandInInput.pressButton(1);
        StandInInput.releaseButton(1);
        Ui.click(372, 336);                  // Done
        assertInstanceOf(ModuleDetailScreen.class, Ui.screen());

        JsonObject extra = Ui.savedModule("crosshair").getAsJsonObject("extra");
        assertEquals(17, extra.get("grid").getAsInt());
        assertEquals("CUSTOM", extra.get("preset").getAsString());
        String pixels = extra.get("pixels17").getAsString();
        assertEquals(17 * 17, pixels.length());
        // pixels17 is row-major: cell (c, r) is index 17r + c, so (0, 0) is 0, (2, 0) is 2 and (8,
        // 8) is 144, and the erased (1, 0) is gone.
        assertEquals(List.of(0, 2, 8 * 17 + 8), ones(pixels));

        class_332 gfx = new class_332(640, 360);
        CrosshairModule.drawForHud(gfx, 100, 100, ConfigManager.get().moduleConfig("crosshair"));
        // Each painted cell becomes a 1 by 1 fill offset from (100, 100) by its distance from the
        // centre cell: (0, 0) is 8 left and 8 up, giving 92..93, and (2, 0) gives x 94..95.
        assertEquals(List.of(List.of(92, 92, 93, 93), List.of(94, 92, 95, 93), List.of(100, 100, 101, 101)),
                gfx.fills.stream().map(f -> List.of(f.x1(), f.y1(), f.x2(), f.y2())).toList());
    }

    /**
     * Indices of the '1' characters, in ascending order.
     */
    private static List<Integer> ones(String pixels) {
        List<Integer> at = new ArrayList<>();
        for (int i = 0; i < pixels.length(); i++) {
            if (pixels.charAt(i) == '1') {
                at.add(i);
            }
        }
        return at;
    }
}
