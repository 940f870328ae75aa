/*
 * Builds a GlassSlider over 0 to 10 in steps of 2, starting at 3.0. It checks that the label shows
 * the snapped 4.0, that a press on the current step reports nothing and that a press at the right
 * end reports 10.0 once.
 */
package dorneno.ddrx.client.ui.widget;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.class_11909;
import net.minecraft.class_11910;
import net.minecraft.class_2561;

import dorneno.ddrx.client.TestClient;

class GlassSliderTest {
    @Test
    void snapsToItsStepAndReportsOnlyChanges() {
        TestClient.get();
        List<Double> changes = new ArrayList<>();
        GlassSlider slider = new GlassSlider(0, 0, 108, 20, 0, 10, 2, 3.0,
                v -> class_2561.method_43470("v=" + v), changes::add);
        assertEquals("v=4.0", slider.method_25369().getString());

        // 35 of 100 is 3.5, which snaps to the current 4.
        slider.method_25402(new class_11909(4 + 35, 10, new class_11910(0, 0)), false);
        assertEquals(List.of(), changes);

        slider.method_25402(new class_11909(4 + 100, 10, new class_11910(0, 0)), false);
        assertEquals(List.of(10.0), changes);
        assertEquals("v=10.0", slider.method_25369().getString());
    }
}
