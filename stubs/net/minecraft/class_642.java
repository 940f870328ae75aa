// Stand-in for Minecraft's ServerInfo (class_642), not the game: lets DorneNo run without Minecraft.
package net.minecraft;

/** A server entry: name, address and type. */
public class class_642 {
    public String field_3752;
    public String field_3761;
    private final class_8678 type;

    public class_642(String name, String address, class_8678 type) {
        this.field_3752 = name;
        this.field_3761 = address;
        this.type = type;
    }

    public class_8678 type() {
        return type;
    }

    /** Server entry types; the one the code names. */
    public enum class_8678 {
        field_45609
    }
}
