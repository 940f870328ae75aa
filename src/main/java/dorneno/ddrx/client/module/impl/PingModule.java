/*
 * Shows the local player's latency as a "Ping: " label followed by a value, with the value colored
 * by how high it is unless the user sets an explicit color. The latency is read on each measure
 * and render call from the player list entry of the current connection. A missing player,
 * connection or entry gives -1, which renders as a gray "--".
 */
package dorneno.ddrx.client.module.impl;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_640;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.module.ColorSlot;
import dorneno.ddrx.client.module.ModuleSize;
import dorneno.ddrx.client.module.OverlayModule;
import dorneno.ddrx.client.render.OverlayText;
import dorneno.ddrx.client.render.DorneNoFonts;

@Environment(EnvType.CLIENT)
public final class PingModule extends OverlayModule {

    public PingModule() {
        super("ping");
    }

    @Override
    public class_2561 displayName() {
        return class_2561.method_43471("dorneno.module.ping.name");
    }

    @Override
    public class_2561 description() {
        return class_2561.method_43471("dorneno.module.ping.description");
    }

    @Override
    public List<ColorSlot> colorSlots() {
        // The defaults given here are only used by the settings UI; render passes its own default
        // for "value", which varies with the ping.
        return List.of(
                new ColorSlot("label", class_2561.method_43471("dorneno.color.label"), 0xFFAFAFAF),
                new ColorSlot("value", class_2561.method_43471("dorneno.color.value"), 0xFF7EB8FF));
    }

    @Override
    public ModuleSize measure(class_327 f, ModuleConfig c) {
        // The width is measured on the raw number, so an unknown ping is measured as "-1ms" rather
        // than the "--" that render draws.
        return new ModuleSize(f.method_1727("Ping: " + currentPing() + "ms"), f.field_2000);
    }

    @Override
    public void render(class_332 g, class_327 f, int x, int y, ModuleConfig c) {
        class_2583 labelStyle = DorneNoFonts.moduleTextStyle();
        int ping = currentPing();
        // Gray marks an unknown ping; otherwise the default follows the latency bands, and a
        // user-set "value" color still overrides either case.
        int defaultPingColor = ping < 0 ? 0xFF808080 : pingColor(ping);

        class_5250 content = class_2561.method_43470("Ping: ")
            .method_10862(labelStyle.method_36139(c.textColor("label", 0xFFAFAFAF)))
            .method_10852(class_2561.method_43470(ping < 0 ? "--" : ping + "ms")
                .method_10862(labelStyle.method_36139(c.textColor("value", defaultPingColor))));
        // Colors come from the per-segment styles, so the white passed here does not decide how
        // the label or value look.
        OverlayText.draw(g, f, content, x, y, 0xFFFFFFFF, c);
    }

    /**
     * Picks the color band: below 80 ms it is green, from 80 up to 179 ms it is amber, and 180 ms
     * or more is red; for example 120 falls into the second band.
     */
    private static int pingColor(int ping) {
        if (ping < 80) {
            return 0xFF7EE081;
        }
        if (ping < 180) {
            return 0xFFE0C97E;
        }
        return 0xFFE07E7E;
    }

    private static int currentPing() {
        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) return -1;
        class_634 conn = mc.method_1562();
        if (conn == null) return -1;
        // Looks up the player list entry by the local player's UUID; the latency returned is
        // whatever that entry currently holds.
        class_640 pi = conn.method_2871(mc.field_1724.method_5667());
        return pi != null ? pi.method_2959() : -1;
    }
}
