// Stand-in for Minecraft's ClientPlayerEntity (class_746), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

/** The local player: chat messages it is sent go to the chat HUD; overlay messages are kept here. */
public class class_746 extends class_742 {
    public class_2561 overlayMessage;
    public final List<class_2561> receivedMessages = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile) {
        super(world, profile);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        receivedMessages.add(message);
        if (overlay) {
            overlayMessage = message;
            return;
        }
        class_310 client = class_310.method_1551();
        if (client != null) {
            client.field_1705.method_1743().method_1812(message);
        }
    }
}
