// Stand-in for Minecraft's WorldRenderer (class_761), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

/** Holds the chunk sections a frame would draw: the visible ones and the nearby ones. */
public class class_761 {
    private final ObjectArrayList<class_846.class_851> field_45616 = new ObjectArrayList<>();
    private final ObjectArrayList<class_846.class_851> field_54164 = new ObjectArrayList<>();

    public ObjectArrayList<class_846.class_851> getVisibleSections() {
        return field_45616;
    }

    public ObjectArrayList<class_846.class_851> getNearbySections() {
        return field_54164;
    }
}
