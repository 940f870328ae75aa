/*
 * Static helpers that each add one settings row to a SettingsRowHost and bind its widget to a
 * keyed extra value in a ModuleConfig. Each helper reads the current value with the given default
 * and writes changes back through setExtra. Each helper asks the host for the next row position
 * once per row.
 */
package dorneno.ddrx.client.module;

import java.util.Arrays;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import dorneno.ddrx.client.config.ModuleConfig;
import dorneno.ddrx.client.ui.widget.GlassSlider;
import dorneno.ddrx.client.ui.widget.ToggleSwitch;
import dorneno.ddrx.client.ui.widget.ValueStepper;

@Environment(EnvType.CLIENT)
public final class ModuleSettings {
    private ModuleSettings() {}

    public static void toggle(SettingsRowHost h, ModuleConfig c, String key, String label, boolean def) {
        toggle(h, c, key, class_2561.method_43470(label), def);
    }

    public static void toggle(SettingsRowHost h, ModuleConfig c, String key, class_2561 label, boolean def) {
        // nextRowY is read once, so the label and the switch share the same row.
        int y = h.nextRowY();
        h.label(label, y);
        // The switch is right-aligned: with rowX 10, rowWidth 200 and toggleWidth 30, it starts at
        // x 180.
        h.addRow(new ToggleSwitch(h.rowX() + h.rowWidth() - h.toggleWidth(), y, h.toggleWidth(),
                h.widgetHeight(), c.extraBoolean(key, def), v -> c.setExtra(key, v.booleanValue())));
    }

    public static void number(SettingsRowHost h, ModuleConfig c, String key, String label,
                              int def, int min, int max) {
        // The step is 1.0 and the value is cast to int on write; the label text is rebuilt from
        // the current value.
        h.addRow(new GlassSlider(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                min, max, 1.0, c.extraInt(key, def),
                v -> class_2561.method_43470(label + ": " + v.intValue()),
                v -> c.setExtra(key, (int) v)));
    }

    public static void choices(SettingsRowHost h, ModuleConfig c, String key,
                               String label, String... choices) {
        Runnable next = () -> cycle(c, key, choices, 1);
        Runnable prev = () -> cycle(c, key, choices, -1);
        // The text supplier reads the config each time, so the shown value follows each cycle; at
        // least one choice is required because choices[0] is the default.
        h.addRow(new ValueStepper(h.rowX(), h.nextRowY(), h.rowWidth(), h.widgetHeight(),
                () -> class_2561.method_43470(label + ": " + c.extraString(key, choices[0])),
                next, prev));
    }

    private static void cycle(ModuleConfig c, String key, String[] choices, int step) {
        // A stored value not in the list gives index -1; with choices {a, b, c}, next then picks a
        // and previous picks b.
        int i = Arrays.asList(choices).indexOf(c.extraString(key, choices[0]));
        // floorMod wraps both ways: step 1 from the last index gives 0, and step -1 from index 0
        // gives the last index.
        c.setExtra(key, choices[Math.floorMod(i + step, choices.length)]);
    }
}
