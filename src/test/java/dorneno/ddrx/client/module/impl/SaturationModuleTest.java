/*
 * Checks how the saturation module draws its gold outlines over the food icons. The first test
 * renders the module's detail screen. It then checks that every food sprite in that frame has a
 * gold fill starting inside its horizontal span. The second test puts bread in the selected slot
 * and calls the HUD mixin's hook directly on a fresh 640 x 360 canvas. It then checks where the
 * previewed hunger icons land, which sprite each uses, and where the gold saturation fill goes.
 * Both tests pick out food icons through `foodIcons`, which keeps only sprites whose path starts
 * with "hud/food".
 */
package dorneno.ddrx.client.module.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4174;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import dorneno.ddrx.client.gui.ModuleDetailScreen;
import dorneno.ddrx.client.mixin.SaturationHudMixin;
import dorneno.ddrx.client.module.OverlayModuleRegistry;

class SaturationModuleTest {
    /**
     * The opaque ARGB colour of the saturation outlines; the first test matches fills on all 32
     * bits, the second only on the RGB part.
     */
    private static final int GOLD = 0xFFDAA520;

    @Test
    void panelDrawsTheHungerRowInItsBoxUnderTheSaturationOutlines() {
        class_310 mc = Hud.join("saturation");
        mc.method_1507(new ModuleDetailScreen(null, OverlayModuleRegistry.byId("saturation")));
        class_332 frame = Hud.frame(1);
        List<class_332.Blit> icons = foodIcons(frame);
        List<class_332.Fill> outlines = frame.fills.stream().filter(f -> f.color() == GOLD).toList();
        // The panel frame must hold exactly six food sprites, no more and no fewer.
        assertEquals(6, icons.size());
        assertTrue(!outlines.isEmpty());
        for (class_332.Blit icon : icons) {
            // An outline counts as over an icon when its left edge falls in the icon's half-open
            // span from x1 to x2.
            assertTrue(outlines.stream().anyMatch(f -> f.x1() >= icon.x1() && f.x1() < icon.x2()),
                    "hunger icon at x " + icon.x1() + " has no saturation outline over it");
        }
        // Closes the screen so later tests do not start with the detail screen open.
        mc.method_1507(null);
    }

    @Test
    void heldFoodPreviewsItsHungerAndSaturationGainOnTheHungerBar() {
        class_310 mc = Hud.join("saturation");
        class_1657 player = mc.field_1724;
        player.method_7344().setFoodLevel(14);
        player.method_7344().setSaturationLevel(2);
        // Bread giving 5 hunger and 6.0 saturation, matching the "14 + 5" and "2 -> 8" figures
        // below.
        player.method_31548().setStack(player.method_31548().selectedSlot,
                new class_1799(new class_1792("bread", 0, new class_4174(5, 6.0F, false), Set.of())));
        // A 640-wide canvas puts the screen centre at x 320, which the hook receives as its centre
        // argument.
        class_332 hud = new class_332(640, 360);
        // Here right is 411, and icon i counted from the right starts at right - 8 * i - 9, so
        // icons 8, 9 and 10 start at 346, 338 and 330.
        int right = 320 + 91;
        // what SaturationHudMixin does at the end of the vanilla food bar
        Hud.hook(new SaturationHudMixin() { }, "dorneno$saturation", hud, player, 320, right,
                new CallbackInfo("method_58477", false));

        // 14 + 5 hunger: icons 8 and 9 fill, icon 10 half-fills, right to left from the bar's right edge
        assertEquals(List.of(right - 7 * 8 - 9, right - 8 * 8 - 9, right - 9 * 8 - 9),
                foodIcons(hud).stream().map(class_332.Blit::x1).toList());
        // 19 hunger points is nine and a half icons, so the third preview icon, at x 330, uses the
        // half sprite.
        assertEquals("hud/food_half", foodIcons(hud).get(2).id().method_12832());
        // saturation 2 -> 8: the current outline plus the gain of three more, all in gold
        assertTrue(hud.fills.stream().anyMatch(f -> f.x1() >= right - 3 * 8 - 9 && f.x1() < right - 2 * 8 - 9
                && (f.color() & 0xFFFFFF) == (GOLD & 0xFFFFFF)));
    }

    private static List<class_332.Blit> foodIcons(class_332 frame) {
        // Filters by sprite path, so hearts, armour and other HUD sprites on the same canvas are
        // ignored.
        return frame.blits.stream().filter(b -> b.id().method_12832().startsWith("hud/food")).toList();
    }
}
