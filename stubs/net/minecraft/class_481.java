// Stand-in for Minecraft's CreativeInventoryScreen (class_481), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The creative inventory; the stand-in shows the player's own inventory slots. */
public class class_481 extends class_465<class_1703> {
    public class_481(class_1657 player) {
        super(class_490.playerSlots(player.method_31548()), class_2561.method_43473());
    }
}
