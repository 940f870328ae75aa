// Stand-in for Minecraft's MessageScreen (class_424), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A screen that only shows its title, e.g. while the world is saved; Escape does not close it. */
public class class_424 extends class_437 {
    public class_424(class_2561 title) {
        super(title);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 70, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
