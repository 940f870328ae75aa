// Stand-in for Minecraft's ArrayListDeque (class_8623), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayDeque;

public class class_8623<T> extends ArrayDeque<T> {
    public class_8623() {
    }
}
