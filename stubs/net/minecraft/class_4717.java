// Stand-in for Minecraft's ChatInputSuggestor (class_4717), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** Command suggestions for a text field on a screen; {@code field_21605} when sized for the chat screen. */
public class class_4717 {
    final class_437 owner;
    final class_342 field_21599;
    final boolean field_21605;

    public class_4717(class_437 owner, class_342 textField, boolean chatScreenSized) {
        this.owner = owner;
        this.field_21599 = textField;
        this.field_21605 = chatScreenSized;
    }
}
