// Stand-in for Minecraft's SoundManager (class_1144), not the game: keeps the sounds played, plays nothing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    public final List<class_1109> played = new ArrayList<>();

    /**
     * Only records the sound, where the game's sound manager plays it.
     */
    public void method_4873(class_1109 sound) {
        played.add(sound);
    }
}
