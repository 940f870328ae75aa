// Stand-in for Minecraft's LockButtonWidget (class_347), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A small 20×20 button showing a lock. */
public class class_347 extends class_4185 {
    public class_347(int x, int y, class_4241 onPress) {
        super(x, y, 20, 20, class_2561.method_43473(), onPress);
    }
}
