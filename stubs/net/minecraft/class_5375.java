// Stand-in for Minecraft's PackScreen (class_5375), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The resource pack selection screen, opened from {@code parent}. */
public class class_5375 extends class_437 {
    private final class_437 parent;

    public class_5375(class_437 parent, class_2561 title) {
        super(title);
        this.parent = parent;
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
