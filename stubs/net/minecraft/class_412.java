// Stand-in for Minecraft's ConnectScreen (class_412), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Shown while connecting to a server; connecting joins the stand-in world with that server entry. */
public class class_412 extends class_437 {
    private final class_437 parent;

    private class_412(class_437 parent) {
        super(class_2561.method_43471("connect.connecting"));
        this.parent = parent;
    }

    public static void method_36877(class_437 parent, class_310 client, class_639 address, class_642 info,
                                    boolean quickPlay, class_9112 cookieStorage) {
        client.method_1507(new class_412(parent));
        client.joinWorld(null, info);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, field_22790 / 2 - 50, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }
}
