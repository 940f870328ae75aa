/*
 * Holds one chat message for the custom chat: its styled content, its plain text, an optional
 * sender, whether it is the local player's own message or mentions that player, and three time
 * marks. Every field is final and set once in the constructor, and the class offers only
 * accessors.
 */
package dorneno.ddrx.client.module.impl.customchat;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

@Environment(EnvType.CLIENT)
public final class CustomChatEntry {
    private final class_2561 content;
    private final String plainText;
    /**
     * Null when the message carries no sender name.
     */
    @Nullable
    private final String senderName;
    private final boolean ownMessage;
    private final boolean mentionsLocalPlayer;
    private final long sentAtMillis;
    /**
     * Each time mark is stored as given, in its own unit, and the constructor neither converts nor
     * checks them.
     */
    private final long createdNanos;
    private final int addedTick;

    public CustomChatEntry(class_2561 content, String plainText, @Nullable String senderName, boolean ownMessage,
            boolean mentionsLocalPlayer, long sentAtMillis, long createdNanos, int addedTick) {
        this.content = content;
        this.plainText = plainText;
        this.senderName = senderName;
        this.ownMessage = ownMessage;
        this.mentionsLocalPlayer = mentionsLocalPlayer;
        this.sentAtMillis = sentAtMillis;
        this.createdNanos = createdNanos;
        this.addedTick = addedTick;
    }

    public class_2561 content() {
        return this.content;
    }

    public String plainText() {
        return this.plainText;
    }

    @Nullable
    public String senderName() {
        return this.senderName;
    }

    public boolean ownMessage() {
        return this.ownMessage;
    }

    public boolean mentionsLocalPlayer() {
        return this.mentionsLocalPlayer;
    }

    public long sentAtMillis() {
        return this.sentAtMillis;
    }

    public long createdNanos() {
        return this.createdNanos;
    }

    public int addedTick() {
        return this.addedTick;
    }
}
