// Stand-in for Minecraft's GameMenuScreen (class_433), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** The pause menu; {@code method_53558} tells whether it shows its menu or only "paused". */
public class class_433 extends class_437 {
    private final boolean showMenu;

    public class_433(boolean showMenu) {
        super(class_2561.method_43471(showMenu ? "menu.game" : "menu.paused"));
        this.showMenu = showMenu;
    }

    /** With its menu shown: Back to Game closes the menu, Options... opens the options hub. */
    @Override
    protected void method_25426() {
        if (showMenu) {
            method_37063(class_4185.method_46430(class_2561.method_43471("menu.returnToGame"), b -> field_22787.method_1507(null))
                    .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20).method_46431());
            method_37063(class_4185.method_46430(class_2561.method_43471("menu.options"),
                    b -> field_22787.method_1507(new class_429(this, field_22787.field_1690)))
                    .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 80, 98, 20).method_46431());
        }
    }

    public boolean method_53558() {
        return showMenu;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, showMenu ? 40 : 10, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
