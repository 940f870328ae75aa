// Stand-in for Minecraft's ScreenHandler (class_1703), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The slots a container screen shows. */
public class class_1703 {
    public final List<class_1735> field_7761 = new ArrayList<>();

    public class_1735 addSlot(class_1735 slot) {
        field_7761.add(slot);
        return slot;
    }
}
