// Stand-in for Minecraft's OptionsScreen (class_429), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The options hub, opened from {@code parent}, to which closing returns. */
public class class_429 extends class_437 {
    private final class_437 parent;

    public class_429(class_437 parent, class_315 options) {
        super(class_2561.method_43471("options.title"));
        this.parent = parent;
    }

    /** Video Settings... opens the video settings screen, Done goes back. */
    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43471("options.video"),
                b -> field_22787.method_1507(new class_446(this, field_22787, field_22787.field_1690)))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 48, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), b -> method_25419())
                .method_46434(field_22789 / 2 - 100, field_22790 / 6 + 168, 200, 20).method_46431());
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 15, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
