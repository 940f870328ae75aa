package dorneno.ddrx.client.module;

import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_339;

/**
 * Host API for building a module's per-module settings rows.
 */
@Environment(EnvType.CLIENT)
public interface SettingsRowHost {

    /** Left edge of a two-cell row (label + control). */
    int rowX();

    /** Available width of a two-cell row. */
    int rowWidth();

    /** Absolute y coordinate of the next free row. */
    int nextRowY();

    <W extends class_339> W addRow(W widget);

    /** Draws a row label at the given y coordinate. */
    void label(class_2561 text, int y);

    /** Optional section heading; does nothing by default. */
    default void section(class_2561 title) {
    }

    /** Optional divider; does nothing by default. */
    default void divider() {
    }

    /** Optional color editor row; does nothing by default. */
    default void addColorRow(class_2561 label, int initialColor, boolean includeAlpha, IntConsumer onChange) {
    }

    default int widgetHeight() {
        return 20;
    }

    default int toggleWidth() {
        return 40;
    }
}
