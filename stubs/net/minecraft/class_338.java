// Stand-in for Minecraft's ChatHud (class_338), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import dorneno.ddrx.client.mixin.accessor.ChatComponentAccessor;

/** Keeps the chat messages (newest first) and the history of messages the player sent. */
public class class_338 implements ChatComponentAccessor {
    private final List<class_303> field_2061 = new ArrayList<>();
    private final class_8623<String> messageHistory = new class_8623<>();

    public class_338() {
    }

    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        field_2061.add(0, new class_303(currentTick(), message, signature, indicator));
    }

    public class_8623<String> method_1809() {
        return messageHistory;
    }

    /** Records a message the player sent. */
    public void addToSentHistory(String message) {
        messageHistory.addLast(message);
    }

    @Override
    public List<class_303> dorneno$getAllMessages() {
        return field_2061;
    }

    private static int currentTick() {
        class_310 client = class_310.method_1551();
        return client != null && client.field_1705 != null ? client.field_1705.method_1738() : 0;
    }
}
