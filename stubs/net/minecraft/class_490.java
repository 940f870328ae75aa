// Stand-in for Minecraft's InventoryScreen (class_490), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The player's inventory: the 27 main slots in three rows above the 9 hotbar slots. */
public class class_490 extends class_465<class_1703> {
    public class_490(class_1657 player) {
        super(playerSlots(player.method_31548()), class_2561.method_43471("container.crafting"));
    }

    static class_1703 playerSlots(class_1661 inventory) {
        class_1703 handler = new class_1703();
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                handler.addSlot(new class_1735(inventory, 9 + row * 9 + col, 8 + col * 18, 84 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            handler.addSlot(new class_1735(inventory, col, 8 + col * 18, 142));
        }
        return handler;
    }
}
