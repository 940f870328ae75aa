// Stand-in for Minecraft's CyclingButtonWidget (class_5676), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.List;
import java.util.function.Function;

/** A button that steps through a list of values; its message is "option: value". */
public class class_5676<T> extends class_4264 {
    private final class_2561 optionText;
    private final List<T> values;
    private final Function<T, class_2561> valueText;
    private int index;

    public class_5676(int x, int y, int width, int height, class_2561 optionText, List<T> values, T initial,
                      Function<T, class_2561> valueText) {
        super(x, y, width, height, class_2561.method_43473());
        this.optionText = optionText;
        this.values = List.copyOf(values);
        this.valueText = valueText;
        this.index = Math.max(0, this.values.indexOf(initial));
        updateMessage();
    }

    @Override
    public void method_25306() {
        if (!values.isEmpty()) {
            index = (index + 1) % values.size();
            updateMessage();
        }
    }

    private void updateMessage() {
        class_2561 value = values.isEmpty() ? class_2561.method_43473() : valueText.apply(values.get(index));
        method_25355(optionText.method_27661().method_27693(": ").method_10852(value));
    }
}
