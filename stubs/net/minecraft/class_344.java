// Stand-in for Minecraft's TexturedButtonWidget (class_344), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A button drawn with sprites instead of a message. */
public class class_344 extends class_4185 {
    protected final class_8666 field_45356;

    public class_344(int x, int y, int width, int height, class_8666 textures, class_4241 onPress) {
        super(x, y, width, height, class_2561.method_43473(), onPress);
        this.field_45356 = textures;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float deltaTicks) {
    }
}
