// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import dorneno.ddrx.client.mixin.accessor.BlockMiningAccessor;

/** The player's game mode and block-breaking state. */
public class class_636 implements BlockMiningAccessor {
    public class_1934 gameMode = class_1934.field_9215;
    /** Progress breaking the current block, 0 to 1. */
    public float field_3715;
    /** Whether a block is being broken. */
    public boolean field_3717;

    public class_1934 method_2920() {
        return gameMode;
    }

    @Override
    public float dorneno$progress() {
        return field_3715;
    }

    @Override
    public boolean dorneno$isDestroying() {
        return field_3717;
    }
}
