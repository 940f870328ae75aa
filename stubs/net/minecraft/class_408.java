// Stand-in for Minecraft's ChatScreen (class_408), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;

import org.lwjgl.glfw.GLFW;

/**
 * The chat input: a focused text field along the bottom. Enter sends what was typed: a line starting
 * with "/" runs through the client command dispatcher, anything else goes to the chat HUD.
 */
public class class_408 extends class_437 {
    private final String originalText;
    protected class_342 field_2382;

    public class_408(String originalText) {
        super(class_2561.method_43471("chat_screen.title"));
        this.originalText = originalText == null ? "" : originalText;
    }

    @Override
    protected void method_25426() {
        field_2382 = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12,
                class_2561.method_43471("chat.editBox"));
        field_2382.method_1880(256);
        field_2382.method_1858(false);
        field_2382.method_1852(originalText);
        method_25429(field_2382);
        method_25395(field_2382);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_25294(2, field_22790 - 14, field_22789 - 2, field_22790 - 2, 0x80000000);
        field_2382.method_25394(context, mouseX, mouseY, deltaTicks);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }

    @Override
    public boolean method_25404(class_11908 key) {
        if (key.comp_4795() == GLFW.GLFW_KEY_ENTER || key.comp_4795() == GLFW.GLFW_KEY_KP_ENTER) {
            method_44056(field_2382.method_1882());
            field_22787.method_1507(null);
            return true;
        }
        return super.method_25404(key);
    }

    @Override
    public void method_25415(String text, boolean override) {
        if (override) {
            field_2382.method_1852(text);
        } else {
            field_2382.method_1867(text);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    /** Sends a chat line: kept in the sent history, then run as a command or shown in the chat HUD. */
    public void method_44056(String chatText) {
        String line = chatText.strip();
        if (line.isEmpty()) {
            return;
        }
        class_338 chat = field_22787.field_1705.method_1743();
        chat.addToSentHistory(line);
        if (line.startsWith("/")) {
            try {
                ClientCommandManager.executeCommand(line.substring(1));
            } catch (CommandSyntaxException e) {
                chat.method_1812(class_2561.method_43470(e.getMessage()));
            }
        } else {
            chat.method_1812(class_2561.method_43470(line));
        }
    }
}
