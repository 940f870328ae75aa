/*
 * Registers three key bindings under one category built from DorneNo.id and keeps each in a public
 * static field that other code can poll.
 */
package dorneno.ddrx.client.keybind;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;

import org.lwjgl.glfw.GLFW;

import dorneno.ddrx.DorneNo;

/**
 * Waypoint and overlay key bindings (defaults: B, N, right Shift).
 */
@Environment(EnvType.CLIENT)
public final class DorneNoKeybinds {
    private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(DorneNo.id("dorneno"));

    /**
     * These fields stay null until register has run, so it must be called during client setup
     * before any code reads them.
     */
    public static class_304 openOverlay;
    public static class_304 createWaypoint;
    public static class_304 getDirection;

    private DorneNoKeybinds() {
    }

    public static void register() {
        // Each binding is passed through KeyBindingHelper and the returned instance is the one
        // stored, along with its translation key, input type field_1668, GLFW key code and the
        // shared category.
        createWaypoint = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.dorneno.create_waypoint",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_B,
            CATEGORY
        ));

        getDirection = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.dorneno.get_direction",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_N,
            CATEGORY
        ));

        openOverlay = KeyBindingHelper.registerKeyBinding(new class_304(
            "key.dorneno.open_overlay",
            class_3675.class_307.field_1668,
            GLFW.GLFW_KEY_RIGHT_SHIFT,
            CATEGORY
        ));
    }
}
