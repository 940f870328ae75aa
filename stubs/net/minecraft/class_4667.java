// Stand-in for Minecraft's GameOptionsScreen (class_4667), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** An options screen opened from {@code parent}, to which closing returns. */
public abstract class class_4667 extends class_437 {
    protected final class_437 parent;
    protected final class_315 options;

    protected class_4667(class_437 parent, class_315 options, class_2561 title) {
        super(title);
        this.parent = parent;
        this.options = options;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 12, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
