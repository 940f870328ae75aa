// Stand-in for Minecraft's GuiRenderState (class_11246), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** The elements a frame's GUI drawing handed over for rendering, in order. */
public class class_11246 {
    public final List<class_11241> elements = new ArrayList<>();

    public void method_70919(class_11241 element) {
        elements.add(element);
    }
}
